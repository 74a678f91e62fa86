/*
 * Drives an XmlPullParser over one input stream and turns its events into calls on abstract
 * callbacks that a subclass implements. Those callbacks are start tags, each named attribute,
 * trimmed non-blank text and end tags, each with the pull parser's depth. parse() runs the whole
 * document on the calling thread, then calls onComplete, or onError when the pull parser or the
 * stream fails, and in every case closes the stream at the end. cancel() or destroy(), called from
 * another thread, ends the loop after the current event through a volatile flag.
 */
package com.prilano.library.model.business;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlParser {

    // =========================================================================
    // Private Member Variables
    // =========================================================================

    private final InputStream mStream;
    private final boolean mNamespaceAware;
    private XmlPullParser mXmlPullParser = null;
    /**
     * volatile so that a cancel() from another thread is seen by the parse loop on its next check.
     */
    private volatile boolean mCancel;
    /**
     * Set true just before the event loop starts and false when it ends, when parse() leaves or
     * when destroy() is called.
     */
    private boolean mIsRunning;

    // =========================================================================
    // Constructors
    // =========================================================================

    public XmlParser(final InputStream stream, final boolean namespaceAware) {
        // The stream is the one input that each parse reads and closes, so it is checked up front.
        if (stream == null) {
            throw new IllegalArgumentException(XmlParser.class.getSimpleName() + ".newInstance() :: 'stream' cannot be null");
        }

        this.mStream = stream;
        this.mNamespaceAware = namespaceAware;
    }

    // =========================================================================
    // Methods
    // =========================================================================

    public void cancel() {
        this.mCancel = true;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    @SuppressWarnings("ConstantConditions")
    public void parse() {
        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(mNamespaceAware);
            mXmlPullParser = factory.newPullParser();
            // A null encoding lets the pull parser work out the encoding from the stream itself.
            mXmlPullParser.setInput(mStream, null);

            mIsRunning = true;
            // The flag is cleared here, so a cancel() made before parse() starts has no effect;
            // only a cancel made while the loop runs stops it.
            mCancel = false;

            // Holds the last start-tag name seen, and text is reported under it. In <a><b>x</b>
            // y</a>, the text y is reported with tag b, not a.
            String tag = null;
            String name;
            int eventType;
            int depth;

            // Each pass reads the current event, handles it and then advances with next().
            // Cancellation is checked once per event, so a callback already in progress always
            // finishes.
            while (((eventType = mXmlPullParser.getEventType()) != XmlPullParser.END_DOCUMENT) && (!mCancel)) {
                name = mXmlPullParser.getName();
                depth = mXmlPullParser.getDepth();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (!TextUtils.isEmpty(name)) {
                            tag = name;
                            onOpenTag(tag, depth);

                            final int attCount = mXmlPullParser.getAttributeCount();
                            if (attCount > 0) {
                                for (int i = 0; i < attCount; i++) {
                                    if (!TextUtils.isEmpty(mXmlPullParser.getAttributeName(i))) {
                                        // Each attribute is reported right after its onOpenTag,
                                        // with every double-quote character removed from the
                                        // value, so a value of x"y becomes xy.
                                        onAttribute(tag, depth, mXmlPullParser.getAttributeName(i), mXmlPullParser.getAttributeValue(i).replaceAll("\"", ""));
                                    }
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (!TextUtils.isEmpty(name)) {
                            onCloseTag(name, depth);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        if (!TextUtils.isEmpty(tag)) {
                            // Text is trimmed, and whitespace-only text between tags is dropped,
                            // so indentation never reaches onText.
                            final String text = mXmlPullParser.getText().trim();
                            if (!TextUtils.isEmpty(text)) {
                                onText(tag, depth, text);
                            }
                        }
                        break;
                }
                mXmlPullParser.next();
            }

            // This point is reached when the document ends or the loop was cancelled, so a
            // cancelled parse still reports onComplete.
            mIsRunning = false;
            mCancel = false;

            onComplete();
        } catch (XmlPullParserException e) {
            // Either failure goes to onError, and onComplete is not called.
            onError(e);
        } catch (IOException e) {
            onError(e);
        } finally {
            // A failed parse is no longer running either, and the parser is let go here, where
            // the loop no longer uses it.
            mIsRunning = false;
            mXmlPullParser = null;
            try {
                // The stream passed to the constructor is closed after every parse, whether it
                // succeeded or failed, and close errors are ignored.
                mStream.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
    }

    /**
     * Stops a parse under way after its current event; parse() then lets the parser go.
     */
    public void destroy() {
        this.mCancel = true;
        // The loop stops only at its next check of mCancel, so isRunning() can read false while
        // the current callback is still running.
        this.mIsRunning = false;
    }

    // =========================================================================
    // Callbacks
    // =========================================================================

    public abstract void onOpenTag(final String name, final int depth);

    /**
     * Receives the same depth as the matching onOpenTag; in the pull parser's count the root
     * element has depth 1.
     */
    public abstract void onCloseTag(final String name, final int depth);

    /**
     * name is the most recent start tag, not necessarily the enclosing element, while depth is
     * that of the element the text sits in.
     */
    public abstract void onText(final String name, final int depth, final String text);

    public abstract void onAttribute(final String name, final int depth, final String attrName, final String attrValue);

    public abstract void onComplete();

    /**
     * Receives the XmlPullParserException or IOException from parse(); the stream is closed after
     * this returns.
     */
    public abstract void onError(final Exception e);

}
