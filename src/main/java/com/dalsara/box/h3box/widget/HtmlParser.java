/*
 * buildSpannedText prefixes the html with an empty inject tag. Android's parser passes that
 * unknown tag to handleTag, which swaps the XMLReader's content handler for this object and keeps
 * Android's handler as wrapped. From then on, startElement records in a stack whether the handler
 * took each tag, so a matching end reaches Android only when its start did. Every other SAX event
 * passes straight through to wrapped.
 */
package com.dalsara.box.h3box.widget;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.util.ArrayDeque;

/**
 * Html.fromHtml with a handler that sees every tag with its attributes. Android hands only unknown
 * tags to a TagHandler, so a leading unknown tag lets this class put itself between the parser and
 * Android's own content handler; every tag then goes to the given handler first, and on to Android
 * unless the handler took it.
 */
public class HtmlParser implements Html.TagHandler, ContentHandler {

    public interface TagHandler {
        /**
         * Attributes are null on closing tags. Returns true when Android must not see the tag.
         */
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    private final TagHandler handler;
    /**
     * Android's content handler, null until the inject tag arrives; every pass-through below
     * assumes it is set.
     */
    private ContentHandler wrapped;
    /**
     * The Editable Android is building, handed to the TagHandler so it can read lengths and set
     * spans.
     */
    private Editable text;
    /**
     * One entry per open element, true when the handler took its start; the stack order follows
     * element nesting.
     */
    private final ArrayDeque<Boolean> tagStatus = new ArrayDeque<>();

    private HtmlParser(TagHandler handler) {
        this.handler = handler;
    }

    public static Spanned buildSpannedText(String html, TagHandler handler) {
        // The inject tag must come first so the swap happens before any real tag. A new HtmlParser
        // is made per call because the swap state belongs to one parse.
        return Html.fromHtml("<inject/>" + html, null, new HtmlParser(handler));
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Later unknown tags also reach this method through the wrapped handler; because wrapped
        // is set by then, they are ignored.
        if (wrapped == null) {
            text = output;
            wrapped = xmlReader.getContentHandler();
            // The swap happens during the inject tag's start, which the reader has already
            // delivered to Android.
            xmlReader.setContentHandler(this);
            // The closing of the injected tag reaches endElement and finds this entry.
            tagStatus.addLast(Boolean.FALSE);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The handler sees the opening before Android does, and at the text length that stood
        // before the tag.
        boolean handled = handler.handleTag(true, localName, text, attributes);
        tagStatus.addLast(handled);
        if (!handled) {
            wrapped.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Pops the entry pushed by the matching start. On an empty stack, ArrayDeque.removeLast
        // throws NoSuchElementException.
        if (!tagStatus.removeLast()) {
            wrapped.endElement(uri, localName, qName);
        }
        // The handler hears every closing, whether it took the tag or not, with null attributes,
        // and after Android has handled the end.
        handler.handleTag(false, localName, text, null);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        wrapped.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        wrapped.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        wrapped.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        wrapped.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        wrapped.endPrefixMapping(prefix);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text between tags goes straight to Android, which appends it to the output it builds.
        wrapped.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        wrapped.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        wrapped.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        wrapped.skippedEntity(name);
    }
}
