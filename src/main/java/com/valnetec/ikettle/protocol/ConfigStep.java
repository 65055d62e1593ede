package com.valnetec.ikettle.protocol;

/** 設定の手順を記録する */
enum ConfigStep
{
    /** 空の行を送信 */
    NULL,
    /** 000000 を送信 */
    SIX0,
    /* WPRT */
    WPRT,
    /* SSID の値を送信 */
    SSID,
    /* ENCRYPTION */
    ENCRY,
    /* KEY */
    KEY,
    /* DHCPによるIP配分をするかどうか */
    NIP,
    /* WEBS */
    WEBS,
    /* PMTF フラグ */
    PMTF,
    /* PASS */
    PASS,
    /* リセット */
    Z
}
