/*
 * Drives the kettle's Wi-Fi setup as a chain of commands over a telnet connection to port 23.
 * runStep records the current ConfigStep and sends its command. onResult, called with each reply,
 * checks that reply and calls runStep with the following step. The order is fixed as NULL, SIX0,
 * WPRT, SSID, ENCRY, KEY, NIP, WEBS, PMTF, PASS, Z, with values read from the ResponseView. A
 * reply that fails its check goes to the listener after disconnecting, ending the chain; Z sends
 * the reset, disconnects and reports a new Response.
 */
package com.valnetec.ikettle.protocol;

import com.valnetec.ikettle.WifiUtils;

/**
 * Telnetで端子台ポートにコマンドを送って
 * Wi.Fiの設定を変更するクラス。
 */
public final class TelnetConfigurator
    implements Callback
{
    /** 現在どのコマンドを送った後か、状態を記録する */
    private ConfigStep state;
    /** Telnet通信に使う */
    private KettleSocket link;
    /** 設定している値が欲しい */
    private ResponseView settings;
    /** 通信の終了をリスナーに教える */
    private Callback listener;

    /** 初期化する */
    public TelnetConfigurator( KettleSocket s, ResponseView r, Callback cb )
    {
        link = s;
        settings = r;
        listener = cb;
    }

    /** step の設定を行う */
    private void runStep( ConfigStep step )
    {
        // state is set before anything is sent, so a reply handled by onResult is matched to the
        // step that produced it, including when KEY calls runStep for NIP.
        state = step;
        // 状態によって送るコマンドを分岐
        switch (state)
        {
        case NULL:
            // 最初に空の行を送る
            link.sendLine( null, false );
            break;
        case SIX0:
            // 6個のゼロを送る
            link.sendLine( "000000", false );
            break;
        case WPRT:
            link.send( "AT+WPRT=0" );
            break;
        case SSID:
            // 設定するSSID
            link.send( "AT+SSID=" + WifiUtils.unquote( settings.getSsid() ) );
            break;
        // The encryption code goes out as a decimal integer, and the KEY step tests the same value
        // to decide whether a key is sent.
        case ENCRY:
            // 暗号化を変える
            link.send( "AT+ENCRY=" + Integer.toString( settings.getEncryption() ));
            break;
        // With key format 1 and password abc, the KEY command reads AT+KEY=1,0,abc.
        case KEY:
            // An encryption code of zero or below sends no key and moves on to NIP at once,
            // without waiting for a reply to KEY.
            if ( settings.getEncryption() > 0 )
                link.send(
                    String.format(
                        "AT+KEY=%d,0,%s",
                        settings.getKeyFormat(),
                        settings.getPassword()
                    )
                );
            else
                // 暗号化の種別が None のときは
                // キーを送らずに次へ進む
                runStep( ConfigStep.NIP );
            break;
        case NIP:
            // このポートのIPアドレスを設定する
            if ( settings.isStaticIp() )
                link.send(
                    String.format(
                        "AT+NIP=1,%s,%s,%s,%s",
                        settings.getIpAddress(),
                        settings.getNetmask(),
                        settings.getGateway(),
                        settings.getDns()
                    )
                );
            else
                link.send( "AT+NIP=0" );
            break;
        case WEBS:
            link.send( "AT+WEBS=0" );
            break;
        case PMTF:
            link.send( "AT+PMTF" );
            break;
        // The six random digits are only sent; this class keeps no copy of them.
        case PASS:
        {
            // パスワードを決め直す
            String pass = WifiUtils.randomDigits( 6 );
            link.send( "AT+PASS=" + pass );
            // リセットは次のステップで送る
            break;
        }
        // No reply to the reset is awaited: the socket is closed at once and the listener is told
        // the run has finished.
        case Z:
            // リセットする
            link.send( "AT+Z" );
            link.disconnect();
            // エラーなく終了したことを伝える
            listener.onResult( new Response() );
            break;
        }
    }

    /** リスナーに応答を伝えて終了する */
    private void forwardReply( Response reply )
    {
        // The connection is closed before the listener sees the reply, so any failure ends the
        // session.
        link.disconnect();
        listener.onResult( reply );
    }

    /**
     * 応答が正常か調べる。
     * エラーでなく OK でもない応答には失敗の印を付ける。
     */
    private boolean isOkReply( Response reply )
    {
        // A reply that already carries an error is returned as it is. One that is neither an error
        // nor OK is marked failed here, so forwardReply passes a failed reply to the listener in
        // both cases.
        if ( reply.hasError() )
            return false;
        if ( !reply.isOk() )
        {
            reply.markFailed();
            return false;
        }
        return true;
    }

    /**
     * 設定したWi.Fi情報を送信する。
     */
    public void start()
    {
        // 1) ケトルのIPアドレス, ポートを23でコネクトする
        link.connect( KettleController.KETTLE_IP, 23, this );
        // 2) 各項目をデバイスに送信する
        runStep( ConfigStep.NULL );
    }

    /** 応答に従って送信する項目を分岐する */
    @Override
    public void onResult( Response reply )
    {
        // The first three steps reject only replies with an error, while SSID through PASS also
        // need an OK reply through isOkReply. A state with no case here leaves its reply
        // unhandled.
        switch (state)
        {
        case NULL:
            if (reply.hasError())
                forwardReply(reply);
            else
                runStep( ConfigStep.SIX0 );
            break;
        case SIX0:
            if (reply.hasError())
                forwardReply( reply );
            else
                runStep( ConfigStep.WPRT );
            break;
        case WPRT:
            if (reply.hasError())
                forwardReply( reply );
            else
                runStep( ConfigStep.SSID );
            break;
        case SSID:
            if ( isOkReply( reply ))
                runStep( ConfigStep.ENCRY );
            else
                forwardReply( reply );
            break;
        case ENCRY:
            if ( isOkReply( reply ))
                runStep( ConfigStep.KEY );
            else
                forwardReply( reply );
            break;
        case KEY:
            if ( isOkReply( reply ) )
                runStep( ConfigStep.NIP );
            else
                forwardReply( reply );
            break;
        case NIP:
            if ( isOkReply( reply ) )
                runStep( ConfigStep.WEBS );
            else
                forwardReply( reply );
            break;
        case WEBS:
            if ( isOkReply( reply ) )
                runStep( ConfigStep.PMTF );
            else
                forwardReply( reply );
            break;
        case PMTF:
            if ( isOkReply( reply ) )
                runStep( ConfigStep.PASS );
            else
                forwardReply( reply );
            break;
        case PASS:
            if ( isOkReply( reply ) )
                runStep( ConfigStep.Z );
            else
                forwardReply( reply );
            break;
            // 最後のリセットの応答チェックはしていない
        }
    }
}
