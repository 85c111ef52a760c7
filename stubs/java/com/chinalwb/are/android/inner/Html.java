// Stand-in for com.chinalwb.are.android.inner.Html (rich-text editor "are", not served by any
// registry): reads HTML through Android's own android.text.Html (numbered list items are handed to
// AreTagHandler), and writes the editor's spans back out as HTML.
package com.chinalwb.are.android.inner;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.chinalwb.are.render.AreTagHandler;
import com.chinalwb.are.spans.ListNumberSpan;
import com.chinalwb.are.spans.Paragraphs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Html {

    /** Set by callers before parsing; kept for them, the parsing itself needs no context. */
    public static Context sContext;

    private static final Pattern ORDERED_LIST = Pattern.compile("<ol\\b[^>]*>(.*?)</ol\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ITEM_OPEN = Pattern.compile("<li\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern ITEM_CLOSE = Pattern.compile("</li\\s*>", Pattern.CASE_INSENSITIVE);

    private Html() {
    }

    public static Spanned fromHtml(String source, int flags, android.text.Html.ImageGetter imageGetter,
                                   android.text.Html.TagHandler tagHandler) {
        return android.text.Html.fromHtml(markOrderedItems(source == null ? "" : source), flags, imageGetter, tagHandler);
    }

    /** Renames <li> inside <ol> so that AreTagHandler, not Android's bullet code, builds them. */
    private static String markOrderedItems(String html) {
        Matcher matcher = ORDERED_LIST.matcher(html);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String items = ITEM_OPEN.matcher(matcher.group(1)).replaceAll("<" + AreTagHandler.ORDERED_ITEM);
            items = ITEM_CLOSE.matcher(items).replaceAll("</" + AreTagHandler.ORDERED_ITEM + ">");
            matcher.appendReplacement(out, Matcher.quoteReplacement("<ol>" + items + "</ol>"));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** The text without its trailing blank lines and spaces; spans are kept. */
    public static CharSequence noTrailingwhiteLines(CharSequence text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return end == text.length() ? text : new SpannableStringBuilder(text, 0, end);
    }

    /**
     * The text as HTML: a paragraph in a bullet or numbered list becomes an <li> of a <ul> or <ol>,
     * an aligned paragraph a <p style="text-align:..">, other paragraphs are joined by <br>. Within
     * a paragraph bold, italic, underline, links, colours and sizes become tags.
     */
    public static String toHtml(Spanned text) {
        List<int[]> paragraphs = new ArrayList<>();
        int start = 0;
        while (true) {
            int end = TextUtils.indexOf(text, '\n', start);
            if (end < 0) {
                paragraphs.add(new int[]{start, text.length()});
                break;
            }
            paragraphs.add(new int[]{start, end});
            start = end + 1;
        }
        // A final empty paragraph (text ending in a newline) adds nothing.
        if (paragraphs.size() > 1) {
            int[] last = paragraphs.get(paragraphs.size() - 1);
            if (last[0] == last[1]) {
                paragraphs.remove(paragraphs.size() - 1);
            }
        }

        StringBuilder out = new StringBuilder();
        String openList = null;
        for (int p = 0; p < paragraphs.size(); p++) {
            int[] range = paragraphs.get(p);
            String list = listTag(text, range[0], range[1]);
            String align = alignment(text, range[0], range[1]);
            if (!TextUtils.equals(list, openList)) {
                if (openList != null) {
                    out.append("</").append(openList).append('>');
                }
                if (list != null) {
                    out.append('<').append(list).append('>');
                }
                openList = list;
            }
            if (list != null) {
                out.append(align != null ? "<li style=\"text-align:" + align + ";\">" : "<li>");
                withinParagraph(out, text, range[0], range[1]);
                out.append("</li>");
            } else if (align != null) {
                out.append("<p style=\"text-align:").append(align).append(";\">");
                withinParagraph(out, text, range[0], range[1]);
                out.append("</p>");
            } else {
                withinParagraph(out, text, range[0], range[1]);
                if (p + 1 < paragraphs.size()) {
                    int[] next = paragraphs.get(p + 1);
                    if (listTag(text, next[0], next[1]) == null && alignment(text, next[0], next[1]) == null) {
                        out.append("<br>");
                    }
                }
            }
        }
        if (openList != null) {
            out.append("</").append(openList).append('>');
        }
        return out.toString();
    }

    private static String listTag(Spanned text, int start, int end) {
        if (!Paragraphs.spansOf(text, start, end, ListNumberSpan.class).isEmpty()) {
            return "ol";
        }
        if (!Paragraphs.spansOf(text, start, end, BulletSpan.class).isEmpty()) {
            return "ul";
        }
        return null;
    }

    private static String alignment(Spanned text, int start, int end) {
        List<AlignmentSpan> spans = Paragraphs.spansOf(text, start, end, AlignmentSpan.class);
        if (spans.isEmpty()) {
            return null;
        }
        Layout.Alignment alignment = spans.get(spans.size() - 1).getAlignment();
        if (alignment == Layout.Alignment.ALIGN_CENTER) {
            return "center";
        }
        return alignment == Layout.Alignment.ALIGN_OPPOSITE ? "right" : null;
    }

    private static void withinParagraph(StringBuilder out, Spanned text, int start, int end) {
        int next;
        for (int i = start; i < end; i = next) {
            next = text.nextSpanTransition(i, end, CharacterStyle.class);
            CharacterStyle[] spans = text.getSpans(i, next, CharacterStyle.class);
            List<String> closing = new ArrayList<>();
            for (CharacterStyle span : spans) {
                if ((text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                    continue;
                }
                String close = openTag(out, span);
                if (close != null) {
                    closing.add(0, close);
                }
            }
            out.append(android.text.Html.escapeHtml(text.subSequence(i, next)));
            for (String close : closing) {
                out.append(close);
            }
        }
    }

    /** Writes the opening tag for the span and returns its closing tag, or null for other spans. */
    private static String openTag(StringBuilder out, CharacterStyle span) {
        if (span instanceof StyleSpan) {
            int style = ((StyleSpan) span).getStyle();
            if (style == Typeface.BOLD) {
                out.append("<b>");
                return "</b>";
            } else if (style == Typeface.ITALIC) {
                out.append("<i>");
                return "</i>";
            } else if (style == Typeface.BOLD_ITALIC) {
                out.append("<b><i>");
                return "</i></b>";
            }
        } else if (span instanceof UnderlineSpan) {
            out.append("<u>");
            return "</u>";
        } else if (span instanceof URLSpan) {
            out.append("<a href=\"").append(android.text.Html.escapeHtml(((URLSpan) span).getURL())).append("\">");
            return "</a>";
        } else if (span instanceof ForegroundColorSpan) {
            out.append(String.format(Locale.US, "<span style=\"color:#%06X;\">", 0xFFFFFF & ((ForegroundColorSpan) span).getForegroundColor()));
            return "</span>";
        } else if (span instanceof BackgroundColorSpan) {
            out.append(String.format(Locale.US, "<span style=\"background-color:#%06X;\">", 0xFFFFFF & ((BackgroundColorSpan) span).getBackgroundColor()));
            return "</span>";
        } else if (span instanceof AbsoluteSizeSpan) {
            AbsoluteSizeSpan size = (AbsoluteSizeSpan) span;
            out.append("<span style=\"font-size:").append(size.getSize()).append(size.getDip() ? "px" : "pt").append(";\">");
            return "</span>";
        }
        return null;
    }
}
