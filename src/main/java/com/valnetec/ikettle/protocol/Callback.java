package com.valnetec.ikettle.protocol;

/** 送信後に応答を伝えるリスナー */
public interface Callback
{
    /** 応答を受け取る */
    public void onResult( Response r );
}
