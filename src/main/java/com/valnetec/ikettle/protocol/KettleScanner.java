/*
 * Finds the kettle on the local subnet. collectReachable probes every address that shares the
 * host's first three dotted parts, and scanCandidates then connects to each one in turn and sends
 * HELLOKETTLE. After each successful connect the scanning thread blocks on replySignal. It resumes
 * when onResult, called with the reply, disconnects, records a HELLOAPP reply and its address, and
 * releases a permit. search runs up to three collect-and-scan rounds and reports the matching
 * reply or a failed Response to the listener. candidateIndex, the scan flags, result and address
 * are shared between the scanning loop and onResult.
 */
package com.valnetec.ikettle.protocol;

import android.content.Context;

import com.valnetec.ikettle.AppLog;
import com.valnetec.ikettle.WifiUtils;
import com.valnetec.ikettle.settings.SettingsPrefs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * 同じサブネット内で到達可能なアドレスに一つずつ接続し、
 * HELLOKETTLE への応答からケトルを探す。
 */
final class KettleScanner
    implements Callback
{
    /** コンテキストが必要 */
    private Context context;
    /** TCP/IP 接続に使う */
    KettleSocket link;
    /** これが中断を示したら接続を試みない */
    private AbortCheck cancelSignal;
    /** 検索が終わったら教える */
    private Callback listener;
    /** 接続するポート。ログではアドレスの後に付ける */
    private final int helloPort;
    /** 接続のタイムアウト (ms) */
    private final int helloTimeoutMs;
    /** candidates[candidateIndex]を確認中。確認の前に一つ進めるので -1 から始める */
    private int candidateIndex;
    /** アドレスのリスト*/
    private ArrayList<String> candidates;
    /** 処理が終わったか? */
    private boolean scanDone;
    /** 処理が中断されたか? */
    private boolean scanCancelled;
    /** 全てのアドレスの確認を終えたか? */
    private boolean scanExhausted;
    /** 送信結果 */
    private Response result;
    /** scanCandidates() の待機を再開する */
    private final Semaphore replySignal = new Semaphore( 0 );
    /** 確認中のIPアドレス */
    private String address;

    /** 初期化する */
    public KettleScanner(
        Context ctx,
        KettleSocket s,
        AbortCheck cancel,
        Callback cb
    )
    {
        context = ctx;
        link = s;
        cancelSignal = cancel;
        listener = cb;
        helloPort
            = KettleController.KETTLE_PORT;
        // Every connect attempt made by sayHello waits up to 3000 ms.
        helloTimeoutMs
            = 3000;
        candidateIndex = -1;
        candidates = new ArrayList<String>();
    }

    /**
     * アドレスに接続を試みる。
     * 接続できなければ切断して false を返す。
     */
    private boolean sayHello( String address )
    {
        // Stored before connecting so that onResult, which receives the reply to this attempt, can
        // save the address that answered.
        this.address = address;
        AppLog.debug(
            "KETTLE",
            "Say Hello: " + this.address + ":" + helloPort
        );
        if (
            link.connect(
                this.address,
                helloPort,
                helloTimeoutMs,
                this
            )
        )
            return true;
        // After a failed connect the socket is closed, and scanCandidates moves straight to the
        // next candidate without waiting on replySignal.
        link.disconnect();
        return false;
    }

    /**
     * A reply counts only if it has no error and its first line begins with HELLOAPP; a null first
     * line is rejected.
     */
    private boolean isHelloReply( Response r )
    {
        if ( r.hasError())
            return false;
        String value = r.getFirstLine();
        if ( value == null )
            return false;
        return value.startsWith( "HELLOAPP" );
    }

    /** address list に残っている候補を調べる */
    private void scanCandidates()
    {
        // Each pass checks for cancellation, advances to the next candidate and, if it connects,
        // waits for its reply. The loop ends on cancel, when the index passes the end of the list,
        // or when onResult sets scanDone.
        while ( !scanDone )
        {
            if ( cancelSignal != null && cancelSignal.isAborted() )
            {
                // 中断要求が来ていたら中断する
                AppLog.debug(
                    "KETTLE",
                    "Scan cancel requested"
                );
                scanCancelled = true;
                scanDone = true;
                break;
            }
            // With 3 candidates, indexes 0, 1 and 2 are checked, and the fourth increment to 3
            // marks the list exhausted; an empty list is exhausted on the first pass.
            if (++candidateIndex >= candidates.size())
            {
                scanDone = true;
                scanExhausted = true;
                break;
            }
            if (sayHello( candidates.get( candidateIndex ) ))
            {
                // The hello is sent on a new thread while this thread blocks in acquire until
                // onResult releases one permit.
                new Thread( new HelloSender( this ) ).start();
                try
                {
                	replySignal.acquire();
                }
                catch (InterruptedException e)
                {
                    // An interrupt only prints the trace; the loop then goes on to its next pass.
                    e.printStackTrace();
                }
            }
        }
    }

    /** ホストのIPアドレスから範囲で切り出して確認する。最大3回試す */
    public void search()
    {
        // At most three rounds run. Before a retry the flags and the index are reset, and
        // collectReachable adds only addresses not already listed, so every earlier candidate is
        // checked again along with any new ones.
        collectReachable();
        scanCandidates();
        if ( scanCancelled || scanExhausted )
        {
            scanDone = false;
            scanExhausted = false;
            scanCancelled = false;
            candidateIndex = -1;
            collectReachable();
            scanCandidates();
        }
        else
        {
            listener.onResult( result );
            return;
        }
        if ( scanCancelled || scanExhausted )
        {
            scanDone = false;
            scanExhausted = false;
            scanCancelled = false;
            candidateIndex = -1;
            collectReachable();
            scanCandidates();
        }
        else
        {
            listener.onResult( result );
            return;
        }
        if ( scanCancelled || scanExhausted )
        {
            // After a third cancelled or exhausted round the listener gets a fresh Response marked
            // failed instead of result.
            listener.onResult(
                new Response().markFailed()
            );
            return;
        }
        else
        {
            listener.onResult( result );
            return;
        }
    }

    /** 応答を受けて scanCandidates() の待機を再開する */
    @Override
    public void onResult( Response r )
    {
        // Every reply closes the connection before it is judged, whether or not it came from a
        // kettle.
        link.disconnect();
        if ( isHelloReply( r ) )
        {
            SettingsPrefs.saveWifiIp( context, address );
            result = r;
            scanDone = true;
        }
        // Released for every reply, matching or not, so the waiting scanCandidates loop always
        // resumes; it stops only if scanDone was set just above.
        replySignal.release();
    }

    /** 到達可能な可能性のあるIPアドレスをcandidatesに格納する */
    public void collectReachable()
    {
        // The host's own address selects the network interface used for the reachability probes.
        String ip = WifiUtils.getLocalIpAddress( context );
        // Everything up to the last dot becomes the prefix, and suffixes 0 through 255 are probed,
        // 256 addresses in all. Each probe calls isReachable with TTL 200 and a 50 ms timeout, so
        // one call can take about 12.8 seconds when nothing answers.
        try
        {
            // 自分のIPから接続するinterfaceを決める
            InetAddress inetAddress = InetAddress.getByName( ip );
            NetworkInterface i = NetworkInterface.getByInetAddress(
                inetAddress
            );

            // 192.168.1.100 -> 192.168.1.
            String prefix
                = ip.substring(
                    0,
                    ip.lastIndexOf( '.' ) + 1
                );
            // 192.168.1.X の間のIPを全部調べる
            for (
                int x = 0;
                x <= 255;
                ++x
            )
                // 確実性はないが調べる
                if (
                    InetAddress.getByName( prefix + x )
                        .isReachable( i, 200, 50 )
                    &&
                    !candidates.contains( prefix + x )
                )
                    candidates.add( prefix + x );
            // Reached only when all 256 probes finish. An UnknownHostException or IOException
            // skips the rest of the loop, and the addresses already added stay in candidates.
            return;
        }
        catch (UnknownHostException e)
        {
        }
        catch (IOException e)
        {
        }
        // エラーが出た場合は何もしない
    }
}
