/*
 * Picks the first stream URL in a list whose host completes an RTMP handshake, and reports it
 * through onSelect. Each call to start opens a round stamped with the current time. Every probe
 * runs on its own thread and carries that stamp, so results from an older round are dropped when
 * they finish. In parallel mode all URLs are probed at once; in serial mode the first URL is
 * probed alone, and only if it fails are all URLs, the first included, probed again with the same
 * stamp. foundWay is synchronized and reports only the first success of a round.
 */
package tw.com.obdalio.gameresource.streaming;

import android.text.TextUtils;

import com.pelviria.utillibs.logger.Logger;

import java.util.List;

public class StreamingWaySelector
{
    public static final int DEFAULT_TIMEOUT = 2 * 1000; // 2秒

    private long mHandlerNum = 0;
    private int mTimeout = DEFAULT_TIMEOUT;
    private StreamingWayListener mStreamingWayListener = null;
    private boolean mIsFound = false;
    private int mUrlCount = 0;

    public void setTimeout(int timeout)
    {
        mTimeout = timeout;
    }

    public int getTimeout()
    {
        return mTimeout;
    }

    public void setStreamingWayListener(StreamingWayListener l)
    {
        mStreamingWayListener = l;
    }

    public void start(List<String> urlList)
    {
        start(urlList, false);
    }

    public void start(final List<String> urlList, boolean isSerial)
    {
        // The count starts at the list size, and each finished probe of the current round
        // decrements it; an empty list resets the state and returns without any callback.
        mUrlCount = urlList.size();
        mIsFound = false;
        // The millisecond clock serves as the round stamp, which each probe compares with
        // mHandlerNum when it finishes.
        mHandlerNum = System.currentTimeMillis();
        if (urlList.isEmpty())
        {
            return;
        }

        if (isSerial)
        {
            PingHandler handler = new PingHandler(getTimeout(), urlList.get(0), mHandlerNum, new PingHandlerListener()
            {
                @Override
                public void enableSecondaryWay(long num)
                {
                    // 續點第2條線路
                    for (String url : urlList)
                    {
                        // The secondary probes are created without a listener, so their failures
                        // do not start yet another round.
                        new PingHandler(getTimeout(), url, num).start();
                    }
                }
            });
            handler.start();
        }
        else
        {
            // 併點
            for (String url : urlList)
            {
                new PingHandler(getTimeout(), url, mHandlerNum).start();
            }
        }
    }

    private interface PingHandlerListener
    {
        public void enableSecondaryWay(long num);
    }

    private class PingHandler implements Runnable
    {
        private static final String SEP = "/";
        private static final String PROTOCOL_MARK = "://";

        private String mUrl;
        private int mTimeout;
        private long mNum;
        private PingHandlerListener mPingHandlerListener;

        public PingHandler(int timeout, String url, long num)
        {
            this(timeout, url, num, null);
        }

        public PingHandler(int timeout, String url, long num, PingHandlerListener pingHandlerListener)
        {
            mTimeout = timeout;
            mUrl = url;
            mNum = num;
            mPingHandlerListener = pingHandlerListener;
        }

        public void start()
        {
            // Each probe gets its own thread, named after its URL.
            new Thread(this, mUrl).start();
        }

        @Override
        public void run()
        {
            if (TextUtils.isEmpty(mUrl))
            {
                return;
            }

            boolean isConnect = false;
            String host = getHost(mUrl);

            try
            {
                RTMPHandShakeClient client = new RTMPHandShakeClient(host);

                // If the handshake throws, the finally block still runs with isConnect false.
                isConnect = client.doHandShake();
            }
            finally {

                // A result from an outdated round is ignored
                if (mNum != mHandlerNum)
                {
                    return;
                }

                mUrlCount--;

                if (isConnect)
                {
                    foundWay(mUrl);
                }
                else
                {
                    if (mPingHandlerListener != null)
                    {
                        // Only the first serial probe carries a listener, so only its failure
                        // triggers the secondary round.
                        mPingHandlerListener.enableSecondaryWay(mNum);
                    }
                }
            }
        }
    }

    public interface StreamingWayListener
    {
        public void onDoing(int count);

        public void onSelect(String url);
    };

    private String getHost(String url)
    {
        String host = url.substring(url.indexOf(PingHandler.PROTOCOL_MARK) + PingHandler.PROTOCOL_MARK.length());
        int sep = host.indexOf(PingHandler.SEP);
        if(sep != -1){
            host = host.substring(0, sep);
        }

        int idx = host.indexOf(":");
        if(idx != -1){
            host = host.substring(0, idx);
        }
        return host;
    }

    /**
     * Synchronized so that successes arriving on different probe threads cannot both pass the
     * mIsFound check.
     */
    private synchronized void foundWay(String url)
    {
        if(mIsFound){
            return;
        }

        mIsFound = true;
        if (mStreamingWayListener != null)
        {
            mStreamingWayListener.onSelect(url);
        }

        Logger.i("Selected > Streaming url: " + url);
    }
}
