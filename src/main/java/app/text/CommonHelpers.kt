// cancelConsumed is published by kotlinx.coroutines but declared internal there.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("CommonHelpers")

package app.text

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Canvas
import android.net.Uri
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.prefs.version.VersionCompareHelper
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.model.MAMenuItem
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import java.lang.ref.WeakReference
import java.util.Locale
import javax.mail.Session
import javax.mail.internet.InternetHeaders
import kotlin.jvm.internal.Ref
import kotlin.ranges.IntRange
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed
import ms.imfusion.collection.MModelVector

// --- Math helpers ---
@Suppress("unused")
fun mapRange(x: Float, min: Float, range: Float, start: Float): Float {
    // Linear map with no clamping: subtract min, scale by range, then add start. With x=3, min=1,
    // range=10 and start=5 this gives (3-1)*10+5 = 25. An x below min gives a result below start.
    return ((x - min) * range) + start
}

// --- View animation helpers ---
@Suppress("unused")
fun animateViewId(toDegrees: Float, fromDegrees: Float?, view: View): Int {
    // The arguments go to UiUtility.getAnimation as (fromDegrees, toDegrees), the reverse of this
    // function's own order. A null fromDegrees is passed on as it is.
    val rotate = UiUtility.getAnimation(fromDegrees, toDegrees)
    // The animation starts on the view at once. The view's id is read afterwards and returned
    // unchanged.
    view.startAnimation(rotate)
    return view.id
}

/**
 * Integer arithmetic runs left to right: position*index first, then division by pageCount, which
 * truncates, then adding offset. With position 3, index 5, pageCount 4 and offset 2 this is 15/4 =
 * 3, plus 2 = 5. A pageCount of 0 throws ArithmeticException. The product wraps around on Int
 * overflow before the division.
 */
@Suppress("unused")
fun scaleWithOffset(position: Int, index: Int, pageCount: Int, offset: Int): Int {
    return position * index / pageCount + offset
}

@Suppress("unused")
fun substringLength(width: Int, start: Int, content: String, i: Int): Int {
    // When the indices are valid, the result is start+width-i. For example, i=2, start=4 and
    // width=3 give 5. It throws IndexOutOfBoundsException if i is negative, if i is above
    // start+width, or if start+width is past the end of content.
    return content.subSequence(i, start + width).toString().length
}

// --- Data + UI helpers ---
@Suppress("unused")
fun PulsePreferencesUtility.comparePreference(context: Context, key: String?, default: String?, other: String): Int {
    // The stored value is a version, compared with other number by number ("12.10" is above "12.9").
    return VersionCompareHelper.compareStoredVersion(this, context, key, default, other)
}

@Suppress("unused")
fun addToRangeEnd(range: IntRange, index: Int): Int {
    // Only the range's end is read; its start and step play no part. For 0..9 and an index of 2
    // the result is 11.
    return range.endInclusive + index
}

@Suppress("unused")
fun buildContentValues(firstKey: String?, firstValue: String?, secondKey: String?, secondValue: String?): ContentValues {
    // A fresh ContentValues holds both pairs. If the two keys are equal, the second put replaces
    // the first, leaving one entry.
    val values = ContentValues()
    values.put(firstKey, firstValue)
    values.put(secondKey, secondValue)
    return values
}

@Suppress("unused")
fun buildTypedIntent(action: String?, type: String?): Intent {
    val intent = Intent(action)
    // The intent is new, so it has no data URI yet, and setting the type here affects nothing
    // else.
    intent.type = type
    return intent
}

@Suppress("unused")
fun buildUriFromBuilder(builder: StringBuilder, str: String?): Uri {
    builder.append(str)
    return Uri.parse(builder.toString())
}

@Suppress("unused")
fun formatToHtml(format: String, args: Array<Any?>, stringBuilder: StringBuilder, suffix: String?, utility: KUtility): Spanned {
    // String.format uses the default locale. It throws MissingFormatArgumentException if the
    // format has more placeholders than args holds.
    stringBuilder.append(String.format(format, *args))
    stringBuilder.append(suffix)
    // Everything the builder held before, plus the formatted text and the suffix, is passed to
    // utility.fromHtml.
    return utility.fromHtml(stringBuilder.toString())
}

@Suppress("unused")
fun Context.setLowResImage(resId: Int, builder: PipelineDraweeControllerBuilder): AbstractDraweeControllerBuilder<*, *, *, *> {
    // The resource id becomes a Uri through UiUtility.resourceToUri. The !! throws
    // NullPointerException if ImageRequest.fromUri gives null. The builder is returned so that
    // calls can be chained on it.
    return builder.setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(this, resId))!!)
}

@Suppress("unused")
fun mapCharAt(text: CharSequence, position: Int, block: (Char) -> Any?): Any? {
    // Indexing throws IndexOutOfBoundsException for a position outside the text. Whatever block
    // returns is passed back unchanged.
    return block(text[position])
}

@Suppress("unused")
fun appendAndGetMapValue(sb: StringBuilder, message: String?, buffer: StringBuffer, map: HashMap<String, Any?>, key: String): Any? {
    // The message goes into sb, then sb's whole text, including anything it held before, goes into
    // buffer. The map lookup at the end does not depend on either step, and a missing key gives
    // null.
    sb.append(message)
    buffer.append(sb.toString())
    return map[key]
}

// The expression argument is not used.
@Suppress("unused")
fun requireReference(value: WeakReference<*>, expression: String): Any {
    // get() gives null once the referent has been collected, and !! then throws
    // NullPointerException. The referent must still be strongly held somewhere when this is
    // called.
    return value.get()!!
}

@Suppress("unused")
fun List<*>.getFromEndList(index: Int): Any? {
    // The index counts back from the end, so 1 reads the last element: with size 5, an index of
    // 1 reads element 4. Zero, or an index larger than the size, throws
    // IndexOutOfBoundsException.
    return this[size - index]
}

@Suppress("unused")
fun MModelVector<*>.getFromEndVector(index: Int): Any? {
    // Counts back from the end in the same way as getFromEndList: an index of 1 reads the last
    // element.
    return this[size - index]
}

@Suppress("unused")
fun concatWithNumber(capacity: Int, base: String?, number: Int): String {
    // The capacity is only a starting size and does not cap the length. A null base is appended as
    // "null". For example, (16, "page", 3) gives "page3".
    return StringBuilder(capacity).append(base).append(number).toString()
}

// The same without a capacity hint: base, then text, then the number.
fun concatWithNumber(base: String?, text: String?, number: Int): String {
    // For example, ("a", "-", 2) gives "a-2", and a null base or text shows as "null".
    return StringBuilder().append(base).append(text).append(number).toString()
}

@Suppress("unused")
fun concatWithNumberAndText(capacity: Int, base: String?, width: Int, height: String?): String {
    // The parts are appended in the order base, width, height. For example, ("size ", 40, "px")
    // gives "size 40px".
    return StringBuilder(capacity).append(base).append(width).append(height).toString()
}

@Suppress("unused")
fun concatFiveParts(capacity: Int, base: String?, first: Int, separator: String?, second: Int): String {
    // For example, ("r", 3, "x", 4) gives "r3x4".
    return StringBuilder(capacity).append(base).append(first).append(separator).append(second).toString()
}

@Suppress("unused")
fun concatThreeParts(capacity: Int, first: String?, second: String?): String {
    // The capacity only sizes the buffer. For example, ("a", "b") gives "ab", and null parts
    // become "null".
    return StringBuilder(capacity).append(first).append(second).toString()
}

@Suppress("unused")
fun concatFourParts(capacity: Int, first: String?, second: String?, third: String?): String {
    // The three strings are joined in order, and null ones become "null".
    return StringBuilder(capacity).append(first).append(second).append(third).toString()
}

@Suppress("unused")
fun concatFiveStrings(capacity: Int, base: String?, first: String?, second: String?, third: String?): String {
    // The four strings are joined in order with no separator.
    return StringBuilder(capacity).append(base).append(first).append(second).append(third).toString()
}

@Suppress("unused")
fun appendContextString(context: Context, resId: Int, builder: StringBuilder): String {
    // getString throws Resources.NotFoundException for an id with no string. The caller's builder
    // keeps the appended text, and its full text is returned.
    builder.append(context.getString(resId))
    return builder.toString()
}

@Suppress("unused")
fun getTrimmedText(text: EditText): String {
    return text.text.toString().trim { it <= ' ' }
}

@Suppress("unused")
fun appendHintText(text: EditText, builder: StringBuilder): String {
    // A null hint is appended as "null". The builder keeps the text.
    builder.append(text.hint)
    return builder.toString()
}

@Suppress("unused")
fun getLayoutText(layout: TextInputLayout): String {
    // editText is null when the layout holds no EditText, and !! then throws NullPointerException.
    return layout.editText!!.text.toString()
}

@Suppress("unused")
fun concatStringInt(prefix: String?, value: Int): String {
    // A null prefix shows as "null". For example, ("id", 5) gives "id5" and (null, 5) gives
    // "null5".
    return prefix + value
}

@Suppress("unused")
fun String.substringToEnd(endOffset: Int, start: Int): String {
    // The end index is length+endOffset, so endOffset is meant to be 0 or negative.
    // "abcdef".substringToEnd(-2, 1) gives "bcd". A positive endOffset, or a start past the end
    // index, throws StringIndexOutOfBoundsException.
    return substring(start, length + endOffset)
}

@Suppress("unused")
fun concatIntBetween(prefix: String?, number: Int, suffix: String?): String {
    // For example, ("a", 1, "b") gives "a1b".
    return prefix + number + suffix
}

@Suppress("unused")
fun concatIntBetween2(prefix: String?, first: Int, separator: String?, second: Int): String {
    // For example, ("w", 3, "x", 4) gives "w3x4".
    return prefix + first + separator + second
}

@Suppress("unused")
fun concatLong(prefix: String?, value: Long): String {
    return prefix + value
}

@Suppress("unused")
fun concatUri(prefix: String?, uri: Uri?): String {
    // A null uri shows as "null"; otherwise the Uri's string form is used.
    return prefix + uri
}

@Suppress("unused")
fun concatFragment(prefix: String?, fragment: Fragment?, suffix: String?): String {
    // The fragment appears through its toString, or as "null".
    return prefix + fragment + suffix
}

@Suppress("unused")
fun concatObject(prefix: String?, obj: Any?): String {
    return prefix + obj
}

@Suppress("unused")
fun substringAfterIndexOf(text: String, marker: String, offset: Int): String {
    // indexOf gives -1 when the marker is absent. Then an offset of 1 returns the whole text, and
    // an offset of 0 throws StringIndexOutOfBoundsException. For example, ("key=val", "=", 1)
    // gives "val".
    return text.substring(text.indexOf(marker) + offset)
}

// The expression arguments are not used.
@Suppress("unused")
fun toLowerCaseChecked(text: String, textExpression: String, resultExpression: String): String {
    // The result depends on the device locale. For example, a Turkish locale lowercases "I" to a
    // dotless i.
    return text.lowercase(Locale.getDefault())
}

@Suppress("unused")
fun getSessionProperty(prefix: String, name: String?, suffix: String?, session: Session): String? {
    // The property name is prefix+name+suffix, so ("mail.", "smtp", ".host") looks up
    // "mail.smtp.host". An unset property gives null.
    return session.getProperty(StringBuilder(prefix).append(name).append(suffix).toString())
}

@Suppress("unused")
fun appendCurrentTime(sb: StringBuilder): String {
    // The epoch milliseconds are appended as decimal digits, and the builder keeps them. Two calls
    // within the same millisecond append the same number.
    sb.append(System.currentTimeMillis())
    return sb.toString()
}

@Suppress("unused")
fun appendIntStrInt(sb: StringBuilder, first: Int, separator: String?, second: Int): String {
    // The caller's builder grows by first, separator and second, and its whole text is returned.
    sb.append(first)
    sb.append(separator)
    sb.append(second)
    return sb.toString()
}

@Suppress("unused")
fun appendLongStr(sb: StringBuilder, value: Long, suffix: String?): String {
    sb.append(value)
    sb.append(suffix)
    return sb.toString()
}

@Suppress("unused")
fun appendStrInt(sb: StringBuilder, str: String?, count: Int): String {
    sb.append(str)
    sb.append(count)
    return sb.toString()
}

@Suppress("unused")
fun appendMapValue(map: HashMap<String, Any?>, key: String, sb: StringBuilder): String {
    // A missing key and a null value both appear as "null".
    sb.append(map[key])
    return sb.toString()
}

// The expression argument is not used.
@Suppress("unused")
fun formatArgs(args: Array<Any?>, count: Int, format: String, expression: String): String {
    // copyOf(count) cuts args down to count, or pads with nulls. With three args and a count of 2,
    // only two are used. With a count of 4, a fourth null is added, and "%s" prints it as "null".
    // A negative count throws NegativeArraySizeException.
    return String.format(format, *args.copyOf(count))
}

@Suppress("unused")
fun newStringBuffer(title: String?): StringBuffer {
    // StringBuffer is the synchronized form. A null title starts the buffer with "null".
    return StringBuffer().append(title)
}

@Suppress("unused")
fun newBuilderFiveParts(prefix: String?, first: Int, separator: String?, second: Int, suffix: String?): StringBuilder {
    // The builder is returned unfinished so that more can be appended. For example, ("p", 1, "-",
    // 2, "!") holds "p1-2!".
    return StringBuilder().append(prefix).append(first).append(separator).append(second).append(suffix)
}

@Suppress("unused")
fun newBuilderFiveStrings(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): StringBuilder {
    return StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)
}

@Suppress("unused")
fun newStringBuilderChar(character: Char): StringBuilder {
    return StringBuilder().append(character)
}

@Suppress("unused")
fun appendBufferAndStartBuilder(buffer: StringBuffer, text: String?, start: String?): StringBuilder {
    // Only text goes into the buffer. The returned builder is new and holds only start.
    buffer.append(text)
    return StringBuilder().append(start)
}

@Suppress("unused")
fun putExtrasList(intent: Intent, firstName: String?, firstValue: String?, secondName: String?, secondValue: Int): ArrayList<String> {
    // The first extra is stored as a String and the second as an Int. The returned list is empty
    // and is not attached to the intent.
    intent.putExtra(firstName, firstValue)
    intent.putExtra(secondName, secondValue)
    return ArrayList()
}

@Suppress("unused")
fun <K, V> putNewListInLinkedMap(map: LinkedHashMap<K, ArrayList<V>>, key: K): ArrayList<V> {
    // Any list already stored under key is replaced, and its contents are no longer reachable
    // through the map. Re-putting an existing key in a LinkedHashMap keeps its original place in
    // iteration order.
    val list = ArrayList<V>()
    map[key] = list
    return list
}

@Suppress("unused")
fun <K, V> putNewListInMap(map: MutableMap<K, ArrayList<V>>, key: K): ArrayList<V> {
    // The same as putNewListInLinkedMap, for any mutable map.
    val list = ArrayList<V>()
    map[key] = list
    return list
}

// The result argument is not used.
@Suppress("unused")
fun newIntRef(result: Any?): Ref.IntRef {
    // The new IntRef's element starts at 0.
    return Ref.IntRef()
}

// The marker arguments are not used.
@Suppress("unused")
fun restoreCanvasCount(startMarker: Int, canvas: Canvas, saveCount: Int, endMarker: Int) {
    // restoreToCount pops every save above saveCount, so state saved after that point is
    // discarded.
    canvas.restoreToCount(saveCount)
}

@Suppress("unused")
fun addAndPutExtra(messageId: Int, messageIds: ArrayList<String>, intent: Intent, name: String?, messageIdList: ArrayList<String>?) {
    // messageId goes into messageIds as text. The extra holds messageIdList, which may be a
    // different list, or null, depending on what the caller passes.
    messageIds.add(messageId.toString())
    intent.putStringArrayListExtra(name, messageIdList)
}

// The marker arguments are not used.
@Suppress("unused")
fun cancelChannelConsumed(startMarker: Int, channel: ReceiveChannel<*>, cause: Throwable?, endMarker: Int) {
    // The channel is cancelled through kotlinx.coroutines' cancelConsumed, with cause passed on.
    channel.cancelConsumed(cause)
}

@Suppress("unused")
fun putContentValuesPair(values: ContentValues, firstKey: String?, firstValue: String?, secondValue: Int, secondKey: String?) {
    // firstValue is stored as a String under firstKey, and secondValue as an Integer under
    // secondKey. If the keys are equal, the Integer replaces the String.
    values.put(firstKey, firstValue)
    values.put(secondKey, secondValue)
}

@Suppress("unused")
fun appendContextStringAndText(context: Context, title: Int, sb: StringBuilder, text: String?) {
    // The resource string and then text are appended to the caller's builder. Nothing is returned,
    // so the result is read from sb.
    sb.append(context.getString(title))
    sb.append(text)
}

@Suppress("unused")
fun View.setViewVisibility(id: Int, expression: String, visibility: Int) {
    // findViewById searches this view and its descendants. The !! on the next line throws
    // NullPointerException if no view has that id.
    val view: View? = findViewById<View>(id)
    view!!.visibility = visibility
}

@Suppress("unused")
fun Fragment.appendTeamString(title: Int, sb: StringBuilder, text: String?) {
    // Fragment.getString throws IllegalStateException if the fragment is not attached to a
    // context.
    sb.append(getString(title))
    sb.append(text)
}

@Suppress("unused")
fun Context.setMenuItemTitleCode(title: Int, item: MAMenuItem, code: Int) {
    // The title comes from the string resource, and the code is set on whatever setTittle returns.
    item.setTittle(getString(title)).setCode(code)
}

@Suppress("unused")
fun Context.appendShareString(msg: Int, sb: StringBuilder, text: String?) {
    sb.append(getString(msg))
    sb.append(text)
}

@Suppress("unused")
fun Fragment.setDocsMenuItem(title: Int, menu: MAMenuItem, expression: String, code: Int) {
    // The same steps as setMenuItemTitleCode, but the title is resolved through the fragment.
    menu.setTittle(getString(title)).setCode(code)
}

@Suppress("unused")
fun appendClassName(clazz: Class<*>, sb: StringBuilder, value: String?) {
    // Class.name is the binary name, so a nested class reads like "a.B$C".
    sb.append(clazz.name)
    sb.append(value)
}

@Suppress("unused")
fun putSubstringExtra(text: String, beginIndex: Int, intent: Intent, name: String?) {
    // A beginIndex equal to the length puts an empty string. A larger or negative beginIndex
    // throws StringIndexOutOfBoundsException.
    intent.putExtra(name, text.substring(beginIndex, text.length))
}

@Suppress("unused")
fun addInternetHeader(key: String?, value: String?, headers: MutableList<Any>) {
    headers.add(InternetHeaders.InternetHeader(key, value))
}

@Suppress("unused")
fun logWithMap(prefix: String?, map: HashMap<String, Any?>?, tag: String?) {
    // The map prints in HashMap's "{k=v}" form, and a null map prints "null".
    Log.d(tag, prefix + map)
}

@Suppress("unused")
fun logWithBoolean(prefix: String?, value: Boolean, tag: String?) {
    Log.d(tag, prefix + value)
}

@Suppress("unused")
fun setFormattedTextAndFocus(format: String, args: Array<Any?>, view: TextView, editText: EditText, focusable: Boolean) {
    // The text is formatted with the default locale. Whether editText is focusable is set
    // regardless of the text.
    view.text = String.format(format, *args)
    editText.isFocusable = focusable
}

@Suppress("unused")
fun appendThreeToBuffer(buffer: StringBuffer, first: String?, second: String?, third: String?) {
    buffer.append(first)
    buffer.append(second)
    buffer.append(third)
}

@Suppress("unused")
fun logAppendInt(sb: StringBuilder, value: Int, tag: String?) {
    // The value is added to the caller's builder, so repeated calls log ever longer text.
    sb.append(value)
    Log.d(tag, sb.toString())
}

@Suppress("unused")
fun putBuilderExtra(sb: StringBuilder, text: String?, intent: Intent, name: String?) {
    sb.append(text)
    // The builder keeps the appended text, and its whole content becomes the String extra.
    intent.putExtra(name, sb.toString())
}

@Suppress("unused")
fun setTextFromBuilder(sb: StringBuilder, text: String?, view: TextView) {
    sb.append(text)
    view.text = sb.toString()
}

@Suppress("unused")
fun setHintFromHtml(sb: StringBuilder, text: String?, utility: KUtility, layout: TextInputLayout) {
    sb.append(text)
    // The builder's whole text, including what it held before, goes through fromHtml and becomes
    // the layout's hint.
    layout.hint = utility.fromHtml(sb.toString())
}

@Suppress("unused")
fun logBuilderText(sb: StringBuilder, text: String?, tag: String?) {
    sb.append(text)
    Log.d(tag, sb.toString())
}

@Suppress("unused")
fun appendThreeToBuilder(sb: StringBuilder, first: String?, second: String?, third: String?) {
    sb.append(first)
    sb.append(second)
    sb.append(third)
}

@Suppress("unused")
fun appendFourToBuilder(sb: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
    sb.append(first)
    sb.append(second)
    sb.append(third)
    sb.append(fourth)
}

@Suppress("unused")
fun appendToBuilderAndBuffer(builder: StringBuilder, first: String?, second: String?, buffer: StringBuffer) {
    // The builder keeps first and second. The buffer gets the builder's whole text, including
    // anything it held before.
    builder.append(first)
    builder.append(second)
    buffer.append(builder.toString())
}

@Suppress("unused")
fun appendToBuilderAndBufferSuffix(builder: StringBuilder, first: String?, second: String?, buffer: StringBuffer, suffix: String?) {
    builder.append(first)
    builder.append(second)
    buffer.append(builder.toString())
    // The suffix goes only into the buffer, after the builder's text.
    buffer.append(suffix)
}

@Suppress("unused")
fun appendToBuffers(builder: StringBuilder, text: String?, buffer: StringBuffer, otherBuffer: StringBuffer, suffix: String?) {
    builder.append(text)
    buffer.append(builder.toString())
    // otherBuffer gets only the suffix. buffer gets the builder's whole text.
    otherBuffer.append(suffix)
}

@Suppress("unused")
fun logBuilderList(builder: StringBuilder, list: ArrayList<*>?, tag: String?) {
    // A null list is appended as "null". Otherwise it appears in the list's "[a, b]" form.
    builder.append(list)
    Log.d(tag, builder.toString())
}

@Suppress("unused")
fun logBuilderMap(builder: StringBuilder, map: HashMap<String, Any?>?, tag: String?) {
    builder.append(map)
    Log.d(tag, builder.toString())
}

@Suppress("unused")
fun logBuilderBoolean(builder: StringBuilder, value: Boolean, tag: String?) {
    builder.append(value)
    Log.d(tag, builder.toString())
}

@Suppress("unused")
fun logListSize(list: ArrayList<*>, builder: StringBuilder, tag: String?) {
    // The size is appended as a number, so the log shows the builder's earlier text followed by
    // the count.
    builder.append(list.size)
    Log.d(tag, builder.toString())
}

// The expression argument is not used.
@Suppress("unused")
fun setFormattedTextView(args: Array<Any?>, count: Int, format: String, expression: String, view: TextView) {
    // The same cut-or-pad step as formatArgs, with the result shown in the view instead of
    // returned.
    val arr = args.copyOf(count)
    val text = String.format(format, *arr)
    view.text = text
}

@Suppress("unused")
fun cursorStringEquals(cursor: Cursor, column: String, value: String?): Boolean {
    // getColumnIndex gives -1 when the column is absent. A null cell makes !! throw
    // NullPointerException, while columnEquals compares null with null instead.
    return cursor.getString(cursor.getColumnIndex(column))!!.equals(value)
}

// --- Misc helpers ---
// The expression, mask and marker arguments are not used.
@Suppress("unused")
fun containsIgnoreCase(key: String, expression: String, text: String, ignoreCase: Boolean, mask: Int, marker: Any?): Boolean {
    // Only key is lowercased; text is left as it is. With ignoreCase false, a key "AB" becomes
    // "ab", and "Abc" does not contain it. With ignoreCase true, the lowercasing changes nothing.
    return text.contains(key.lowercase(Locale.getDefault()), ignoreCase)
}

@Suppress("unused")
fun mapValueEqualsIgnoreCase(map: HashMap<String, Any?>, key: String, other: String?, ignoreCase: Boolean): Boolean {
    // toString on a null value gives "null". So a missing key matches other "null", and with
    // ignoreCase also "NULL".
    return (map[key].toString()).equals(other, ignoreCase)
}

@Suppress("unused")
fun appendMapValueEquals(map: HashMap<String, Any?>, key: String, builder: StringBuilder, expected: String?): Boolean {
    builder.append(map[key])
    // The builder's earlier text is part of the comparison. A builder holding "x" and a value of 1
    // equals "x1".
    return builder.toString() == expected
}

@Suppress("unused")
fun lengthOfValueOf(text: String?, offset: Int): Int {
    // A null text becomes "null", so it counts as 4 before the offset is added.
    return text.toString().length + offset
}

@Suppress("unused")
fun getFromEndOffset(list: List<*>, offset: Int): Any? {
    // The offset counts back from the end, so 1 reads the last element. An offset of 0, or one
    // above the size, throws IndexOutOfBoundsException.
    return list[list.size - offset]
}

@Suppress("unused")
fun substringBeforeEnd(text: String, endOffset: Int, start: Int): String {
    // For example, ("abc,", 1, 0) gives "abc". It throws when endOffset makes the end fall before
    // start or below 0.
    return text.substring(start, text.length - endOffset)
}

@Suppress("unused")
fun substringAfterLastIndexOf(text: String, marker: String, offset: Int): String {
    // lastIndexOf gives -1 when the marker is absent. So an offset of 1 returns the whole text and
    // an offset of 0 throws. For example, ("a/b/c", "/", 1) gives "c".
    return text.substring(text.lastIndexOf(marker) + offset)
}

@Suppress("unused")
fun concatThree(first: String?, second: String?, third: String?): String {
    return first + second + third
}

@Suppress("unused")
fun appendIntStrBuilder(sb: StringBuilder, value: Int, suffix: String?): String {
    sb.append(value)
    sb.append(suffix)
    return sb.toString()
}

@Suppress("unused")
fun appendTimeAndText(sb: StringBuilder, suffix: String?): String {
    // The milliseconds come before the suffix, so ids that share a suffix differ only in the time.
    sb.append(System.currentTimeMillis())
    sb.append(suffix)
    return sb.toString()
}

@Suppress("unused")
fun appendThreeBuilderStrings(sb: StringBuilder, first: String?, second: String?, third: String?): String {
    sb.append(first)
    sb.append(second)
    sb.append(third)
    return sb.toString()
}

// The buffer form: first goes to the buffer, and a new builder starts with second and third.
fun appendThreeBuilderStrings(buffer: StringBuffer, first: String?, second: String?, third: String?): StringBuilder {
    buffer.append(first)
    return StringBuilder().append(second).append(third)
}

@Suppress("unused")
fun appendBooleanText(sb: StringBuilder, value: Boolean, suffix: String?): String {
    sb.append(value)
    sb.append(suffix)
    return sb.toString()
}

@Suppress("unused")
fun appendMapAndDecodeTags(map: HashMap<String, Any?>, key: String, builder: StringBuilder): String? {
    builder.append(map[key])
    // A missing key reaches decodeTags as the text "null", following whatever the builder held
    // before.
    return Utility.decodeTags(builder.toString())
}

@Suppress("unused")
fun appendMapAndText(map: HashMap<String, Any?>, key: String, sb: StringBuilder, suffix: String?): String {
    sb.append(map[key])
    sb.append(suffix)
    return sb.toString()
}

@Suppress("unused")
fun newBuilderWithCapacity(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): StringBuilder {
    // The capacity only sizes the builder. The four strings are appended in order, with nulls
    // shown as "null".
    return StringBuilder(capacity).append(first).append(second).append(third).append(fourth)
}

@Suppress("unused")
fun newBuilderFromString(text: String?): StringBuilder {
    return StringBuilder().append(text)
}

@Suppress("unused")
fun newBuilderIntString(prefix: String?, number: Int, suffix: String?): StringBuilder {
    return StringBuilder().append(prefix).append(number).append(suffix)
}

@Suppress("unused")
fun appendBufferAndNewBuilder(buffer: StringBuffer, first: String?, second: String?, start: String?): StringBuilder {
    // first and second go into the buffer. The returned builder is new and holds only start.
    buffer.append(first)
    buffer.append(second)
    return StringBuilder().append(start)
}

@Suppress("unused")
fun appendFourBuilderStrings(sb: StringBuilder, first: String?, second: String?, third: String?, fourth: String?): String {
    sb.append(first)
    sb.append(second)
    sb.append(third)
    sb.append(fourth)
    return sb.toString()
}

@Suppress("unused")
fun appendAndNewBuilder(builder: StringBuilder, first: String?, second: String?, buffer: StringBuffer, suffix: String?): StringBuilder {
    // The passed builder keeps first and second after being copied into the buffer. The builder
    // returned is a new, empty one, not the one passed in.
    builder.append(first)
    builder.append(second)
    buffer.append(builder.toString())
    buffer.append(suffix)
    return StringBuilder()
}

// The result argument is not used.
@Suppress("unused")
fun <T> newObjectRef(result: Any?): Ref.ObjectRef<T> {
    // The new ObjectRef's element starts as null.
    return Ref.ObjectRef<T>()
}

@Suppress("unused")
fun logWarnConcat(capacity: Int, first: String?, second: String?, tag: String?) {
    Log.w(tag, StringBuilder(capacity).append(first).append(second).toString())
}

@Suppress("unused")
fun logWarnBuilder(builder: StringBuilder, text: String?, tag: String?) {
    builder.append(text)
    Log.w(tag, builder.toString())
}

@Suppress("unused")
fun containsLowerTrim(key: String, text: String): Boolean {
    // key is trimmed and lowercased but text is not. So this matches only when text already holds
    // the lowercase form. "Hello" does not contain "hello".
    return text.contains(key.trim { it <= ' ' }.lowercase(Locale.getDefault()))
}

@Suppress("unused")
fun hashTimes(text: String, offset: Int, factor: Int): Int {
    // Int overflow wraps around. For example, "a".hashCode() is 97, so an offset of 3 and a factor
    // of 31 give (97+3)*31 = 3100.
    return (text.hashCode() + offset) * factor
}

@Suppress("unused")
fun newBuilderConcat(first: String, second: String?): String {
    // first must not be null. A null second is appended as "null".
    return StringBuilder(first).append(second).toString()
}

@Suppress("unused")
fun concatStringIntSuffix(first: String?, second: String?, number: Int): String {
    // For example, ("a", "b", 3) gives "ab3".
    return first + second + number
}

@Suppress("unused")
fun logDConcat(prefix: String?, number: Int, tag: String?) {
    Log.d(tag, prefix + number)
}

@Suppress("unused")
fun appendTwoAndString(sb: StringBuilder, first: String?, second: String?): String {
    sb.append(first)
    sb.append(second)
    return sb.toString()
}

@Suppress("unused")
fun newBuilderThree(first: String?, second: String?, third: String?): StringBuilder {
    return StringBuilder().append(first).append(second).append(third)
}

@Suppress("unused")
fun appendAndStartBuilder(sb: StringBuilder, first: String?, second: String?, buffer: StringBuffer, start: String?): StringBuilder {
    sb.append(first)
    sb.append(second)
    buffer.append(sb.toString())
    return StringBuilder().append(start)
}

// The expression argument is not used.
@Suppress("unused")
fun lengthMinus(text: String, expression: String, offset: Int): Int {
    // The result goes negative when the offset exceeds the length.
    return text.length - offset
}

@Suppress("unused")
fun concatTwo(first: String?, second: String?): String {
    return first + second
}

@Suppress("unused")
fun logWarnWithExoplayer(prefix: String?, number: Int, tag: String) {
    // This logs through ExoPlayer's Log wrapper rather than android.util.Log, so ExoPlayer's own
    // log-level setting decides whether the message is written.
    com.google.android.exoplayer2.util.Log.w(tag, prefix + number)
}

@Suppress("unused")
fun logDConcatTwo(prefix: String?, suffix: String?, tag: String?) {
    Log.d(tag, prefix + suffix)
}

@Suppress("unused")
fun newBuilderConcatTwo(first: String?, second: String?): StringBuilder {
    return StringBuilder().append(first).append(second)
}

@Suppress("unused")
fun <V> newHashMapPair(key: String, value: V): HashMap<String, V> {
    // The result is a mutable map with one entry, so callers can add more.
    val hashMap = HashMap<String, V>()
    hashMap[key] = value
    return hashMap
}

// --- Helpers the callers use beyond the ones above ---

@Suppress("UNCHECKED_CAST")
private fun Map<*, *>.valueOf(key: Any?): Any? = (this as Map<Any?, Any?>)[key]

// Map values as text: a missing key gives "null", as StringBuilder.append does.
fun getStringFromMap(map: Map<*, *>, key: String?, sb: StringBuilder): String = sb.append(map.valueOf(key)).toString()
/**
 * Each of these alternative names only calls getStringFromMap, so each one also grows the caller's
 * builder.
 */
fun appendValue(map: Map<*, *>, key: String?, sb: StringBuilder): String = getStringFromMap(map, key, sb)
fun valueAsString(map: Map<*, *>, key: String?, sb: StringBuilder): String = getStringFromMap(map, key, sb)
fun valueToString(map: Map<*, *>, key: String?, sb: StringBuilder): String = getStringFromMap(map, key, sb)
fun textValue(map: Map<*, *>, key: String?, sb: StringBuilder): String = getStringFromMap(map, key, sb)
fun getStringValue(map: Map<*, *>, key: String?, sb: StringBuilder): String = getStringFromMap(map, key, sb)
fun valueString(map: Map<*, *>, key: String?, sb: StringBuilder): String = getStringFromMap(map, key, sb)
fun getMapString(map: Map<*, *>, key: String?, sb: StringBuilder): String = getStringFromMap(map, key, sb)
fun appendEntry(map: Map<*, *>, key: String?, sb: StringBuilder): String = getStringFromMap(map, key, sb)

/**
 * The builder's whole text after the append goes to decodeTags, whose result may be null.
 */
fun getStringFromMapAndDecodeTags(map: Map<*, *>, key: String?, sb: StringBuilder): String? =
    Utility.decodeTags(getStringFromMap(map, key, sb))

/**
 * The value and the suffix both go through toString, and null shows as "null". For example, a
 * builder holding "n=", a value of 3 and a suffix of "," give "n=3,".
 */
fun getStringFromMapAndText(map: Map<*, *>, key: String?, sb: StringBuilder, suffix: Any?): String =
    sb.append(map.valueOf(key)).append(suffix).toString()

fun appendValueWithSuffix(map: Map<*, *>, key: String?, sb: StringBuilder, suffix: Any?): String =
    getStringFromMapAndText(map, key, sb, suffix)

/**
 * The builder's earlier text is part of the comparison, and a missing key compares as "null".
 */
fun valueEquals(map: Map<*, *>, key: String?, sb: StringBuilder, expected: String?): Boolean =
    getStringFromMap(map, key, sb) == expected

fun appendValueEquals(map: Map<*, *>, key: String?, sb: StringBuilder, expected: String?): Boolean =
    valueEquals(map, key, sb, expected)

/**
 * For example, a value of "Yes" matches "YES". A missing key matches "null" in any case.
 */
fun valueEqualsIgnoreCase(map: Map<*, *>, key: String?, sb: StringBuilder, expected: String?): Boolean =
    getStringFromMap(map, key, sb).equals(expected, ignoreCase = true)

/**
 * Takes the key and value as two arguments rather than a Pair, so two-argument calls resolve here.
 * The result is a mutable HashMap.
 */
fun mapOf(key: String, value: Any?): HashMap<String, Any?> {
    val map = HashMap<String, Any?>()
    map[key] = value
    return map
}

// A null cell equals only a null value.
fun columnEquals(cursor: Cursor, column: String, value: String?): Boolean =
    cursor.getString(cursor.getColumnIndex(column)) == value

/**
 * The same as buildContentValues: two String pairs, and equal keys leave one entry.
 */
fun contentValuesOf(firstKey: String?, firstValue: String?, secondKey: String?, secondValue: String?): ContentValues =
    buildContentValues(firstKey, firstValue, secondKey, secondValue)

/**
 * secondKey is the last argument but is stored with secondValue as an Integer.
 */
fun putStringAndInt(values: ContentValues, firstKey: String?, firstValue: String?, secondValue: Int, secondKey: String?) =
    putContentValuesPair(values, firstKey, firstValue, secondValue, secondKey)

// --- Builders ---
fun newBuilder(text: Any?): StringBuilder = StringBuilder().append(text)
/**
 * Each call starts a fresh builder, and a null text starts it with "null".
 */
fun newStringBuilder(text: Any?): StringBuilder = StringBuilder().append(text)
/**
 * The parts are spread into builderOf in the order given.
 */
fun startBuilder(vararg parts: Any?): StringBuilder = builderOf(*parts)
fun builder(text: Any?): StringBuilder = StringBuilder().append(text)
fun newBuffer(text: Any?): StringBuffer = StringBuffer().append(text)

/**
 * The parts are appended in order through their toString, and nulls become "null". For example,
 * ("id", 5, null) gives "id5null". No parts gives an empty builder.
 */
fun builderOf(vararg parts: Any?): StringBuilder {
    val sb = StringBuilder()
    for (part in parts) sb.append(part)
    return sb
}

fun builderOfPair(first: Any?, second: Any?): StringBuilder = builderOf(first, second)
fun joinToBuilder(first: Any?, second: Any?): StringBuilder = builderOf(first, second)
fun joinedBuilder(first: Any?, second: Any?): StringBuilder = builderOf(first, second)
fun newBuilderFromStrings(vararg parts: Any?): StringBuilder = builderOf(*parts)

/**
 * With no parts the result is an empty string.
 */
fun concat(vararg parts: Any?): String = builderOf(*parts).toString()
fun join(first: Any?, second: Any?): String = concat(first, second)
fun concatStrings(first: Any?, second: Any?): String = concat(first, second)
/**
 * For example, ("n", 7) gives "n7", and a null prefix gives "null7".
 */
fun concatInt(prefix: String?, value: Int): String = prefix + value
fun concatIndex(prefix: String?, index: Int): String = prefix + index

// Appends the parts to sb and returns its whole text.
fun appendAndBuild(sb: StringBuilder, vararg parts: Any?): String {
    // Appends to the caller's builder, which keeps the text. With no parts, the builder's current
    // text is returned unchanged.
    for (part in parts) sb.append(part)
    return sb.toString()
}

fun appendTwo(sb: StringBuilder, first: Any?, second: Any?): String = appendAndBuild(sb, first, second)
fun appendPair(sb: StringBuilder, first: Any?, second: Any?): String = appendAndBuild(sb, first, second)
fun appendToString(sb: StringBuilder, first: Any?, second: Any?): String = appendAndBuild(sb, first, second)
fun appendAndGetString(sb: StringBuilder, first: Any?, second: Any?): String = appendAndBuild(sb, first, second)
fun appendAll(sb: StringBuilder, first: Any?, second: Any?): String = appendAndBuild(sb, first, second)
fun appendValues(sb: StringBuilder, first: Any?, second: Any?): String = appendAndBuild(sb, first, second)
/**
 * The flag is appended as "true" or "false". For example, a builder holding "on=", true and ";"
 * give "on=true;".
 */
fun appendFlagAndBuild(sb: StringBuilder, flag: Boolean, suffix: Any?): String = appendAndBuild(sb, flag, suffix)
fun appendThree(sb: StringBuilder, first: Any?, second: Any?, third: Any?): String = appendAndBuild(sb, first, second, third)
fun appendFour(sb: StringBuilder, first: Any?, second: Any?, third: Any?, fourth: Any?): String =
    appendAndBuild(sb, first, second, third, fourth)
/**
 * buildString with two values appends them. The one-argument buildString(sb) appends the time
 * instead, so the argument count decides which runs.
 */
fun buildString(sb: StringBuilder, first: Any?, second: Any?): String = appendAndBuild(sb, first, second)
/**
 * buildWith with two values appends them. buildWith(sb, suffix) appends the time and then the
 * suffix.
 */
fun buildWith(sb: StringBuilder, first: Any?, second: Any?): String = appendAndBuild(sb, first, second)

/**
 * Reads the text without changing the builder.
 */
fun build(sb: StringBuilder): String = sb.toString()
fun builderToString(sb: StringBuilder): String = sb.toString()

// Time stamps and temporary ids: the builder's text followed by the epoch milliseconds now.
fun appendCurrentTimeMillis(sb: StringBuilder): String = appendCurrentTime(sb)
/**
 * The id is the builder's text plus the epoch milliseconds, so two ids built within the same
 * millisecond from the same text are equal.
 */
fun buildId(sb: StringBuilder): String = appendCurrentTime(sb)
fun buildString(sb: StringBuilder): String = appendCurrentTime(sb)
fun toText(sb: StringBuilder): String = appendCurrentTime(sb)
/**
 * A null suffix becomes a null String, which appendTimeAndText appends as "null".
 */
fun currentTimeString(sb: StringBuilder, suffix: Any?): String = appendTimeAndText(sb, suffix?.toString())
fun buildWith(sb: StringBuilder, suffix: Any?): String = currentTimeString(sb, suffix)
fun appendBuild(sb: StringBuilder, suffix: Any?): String = currentTimeString(sb, suffix)
/**
 * Appends the time and then the suffix. appendString with a context and a resource id appends a
 * resource string instead.
 */
fun appendString(sb: StringBuilder, suffix: Any?): String = currentTimeString(sb, suffix)

// JSON writing: text goes to the buffer, and the returned builder starts the next piece.
fun appendBufferThenBuilder(buffer: StringBuffer, text: Any?, start: Any?): StringBuilder {
    // The buffer gets text, and the new builder starts with start. The two do not share any
    // storage.
    buffer.append(text)
    return StringBuilder().append(start)
}

fun flushToBufferAndStart(builder: StringBuilder, value: Any?, suffix: Any?, buffer: StringBuffer, start: Any?): StringBuilder {
    // The old builder keeps value and suffix, and its whole text goes into the buffer. For
    // example, a builder holding "a:", a value of 1 and a suffix of "," add "a:1," to the buffer,
    // and a new builder holding start is returned.
    builder.append(value)
    builder.append(suffix)
    buffer.append(builder.toString())
    return StringBuilder().append(start)
}

/**
 * The same steps as flushToBufferAndStart. The returned builder is new, not the one passed in.
 */
fun flushToBufferAndAppend(builder: StringBuilder, value: Any?, suffix: Any?, buffer: StringBuffer, start: Any?): StringBuilder =
    flushToBufferAndStart(builder, value, suffix, buffer, start)

// --- Cutting text ---
// Drops count characters from the end and starts at start: ("a,b,", 1, 0) gives "a,b".
fun dropLast(text: String, count: Int, start: Int): String = substringBeforeEnd(text, count, start)
/**
 * Takes (text, count, start), so these calls resolve here rather than to String.trimEnd.
 */
fun trimEnd(text: String, count: Int, start: Int): String = substringBeforeEnd(text, count, start)
// The offset is added to the length, so -1 drops the last character.
fun cutEnd(text: String, endOffset: Int, start: Int): String = text.substringToEnd(endOffset, start)
/**
 * Absent markers follow substringAfterIndexOf: with an offset of 1 the whole text is returned, and
 * with an offset of 0 it throws.
 */
fun substringAfter(text: String, marker: String, offset: Int): String = substringAfterIndexOf(text, marker, offset)
fun substringAfterLast(text: String, marker: String, offset: Int): String = substringAfterLastIndexOf(text, marker, offset)
/**
 * The same as substringAfterLast: cuts after the last marker.
 */
fun afterLastSeparator(text: String, marker: String, offset: Int): String = substringAfterLastIndexOf(text, marker, offset)

fun containsLowercase(text: Any?, key: String): Boolean =
    text.toString().lowercase(Locale.getDefault()).contains(key)

/**
 * The same counting as getFromEndOffset: an offset of 1 gives the last element.
 */
fun getFromEnd(list: List<*>, offset: Int): Any? = getFromEndOffset(list, offset)

// --- Views ---
fun getInputText(layout: TextInputLayout): String = getLayoutText(layout)
/**
 * Throws NullPointerException when the layout holds no EditText.
 */
fun textOf(layout: TextInputLayout): String = getLayoutText(layout)
/**
 * Returns the text untrimmed, unlike getTrimmedText.
 */
fun textOf(text: EditText): String = text.text.toString()

/**
 * The hint is appended to the caller's builder, with a null hint shown as "null".
 */
fun appendHint(text: EditText, sb: StringBuilder): String = appendHintText(text, sb)

// Label plus an optional marker (the red "*" of a mandatory field) shown as the layout's hint.
fun setHtmlHint(sb: StringBuilder, suffix: String?, utility: KUtility, layout: TextInputLayout) =
    setHintFromHtml(sb, suffix, utility, layout)
/**
 * The same as setHtmlHint: the builder's whole text goes through fromHtml to become the hint.
 */
fun setHintHtml(sb: StringBuilder, suffix: String?, utility: KUtility, layout: TextInputLayout) =
    setHintFromHtml(sb, suffix, utility, layout)
fun applyHtmlHint(sb: StringBuilder, suffix: String?, utility: KUtility, layout: TextInputLayout) =
    setHintFromHtml(sb, suffix, utility, layout)

/**
 * Formats with the default locale and sets focusability, as setFormattedTextAndFocus does.
 */
fun setFormattedText(format: String, args: Array<Any?>, view: TextView, editText: EditText, focusable: Boolean) =
    setFormattedTextAndFocus(format, args, view, editText, focusable)

/**
 * Passes the angles on in the same order, and the view's id comes back.
 */
fun animateAndGetId(toDegrees: Float, fromDegrees: Float?, view: View): Int = animateViewId(toDegrees, fromDegrees, view)
/**
 * Keeps its capitalized name, so the name check is suppressed here.
 */
@Suppress("FunctionName")
fun ComposebtnonTouch(toDegrees: Float, fromDegrees: Float?, view: View): Int = animateViewId(toDegrees, fromDegrees, view)

/**
 * Calls the Context extension with context as its receiver.
 */
fun withPlaceholder(context: Context, resId: Int, builder: PipelineDraweeControllerBuilder): AbstractDraweeControllerBuilder<*, *, *, *> =
    context.setLowResImage(resId, builder)

// --- Resources ---
fun appendResString(context: Context, resId: Int, sb: StringBuilder, suffix: String?) =
    appendContextStringAndText(context, resId, sb, suffix)
fun appendResourceString(context: Context, resId: Int, sb: StringBuilder, suffix: String?) =
    appendContextStringAndText(context, resId, sb, suffix)
/**
 * This appendString returns Unit, while the three-argument appendString below returns the
 * builder's text.
 */
fun appendString(context: Context, resId: Int, sb: StringBuilder, suffix: String?) =
    appendContextStringAndText(context, resId, sb, suffix)
/**
 * The builder keeps the resource string, and its whole text is returned.
 */
fun appendString(context: Context, resId: Int, sb: StringBuilder): String = appendContextString(context, resId, sb)
fun appendResStringAndBuild(context: Context, resId: Int, sb: StringBuilder): String = appendContextString(context, resId, sb)
fun appendContextStringAndBuild(context: Context, resId: Int, sb: StringBuilder): String = appendContextString(context, resId, sb)

// --- Uris and intents ---
fun toUri(sb: StringBuilder, text: Any?): Uri = Uri.parse(sb.append(text).toString())
/**
 * These delegate to toUri, which also leaves the appended text in sb.
 */
fun appendAsUri(sb: StringBuilder, text: Any?): Uri = toUri(sb, text)
fun appendAndParseUri(sb: StringBuilder, text: Any?): Uri = toUri(sb, text)

/**
 * Builds a new intent with the action and sets its MIME type.
 */
fun newIntentWithType(action: String?, type: String?): Intent = buildTypedIntent(action, type)

fun appendAndPutExtra(sb: StringBuilder, text: Any?, intent: Intent, name: String?) {
    // The builder keeps the appended text, and its whole content becomes the String extra.
    intent.putExtra(name, sb.append(text).toString())
}

fun putStringExtra(sb: StringBuilder, text: Any?, intent: Intent, name: String?) = appendAndPutExtra(sb, text, intent, name)

// Puts the reaction type and the screen it was opened from, and returns a new list for the
// reaction counts.
fun putExtrasToList(intent: Intent, firstName: String?, firstValue: String?, secondName: String?, secondValue: Int): ArrayList<String> {
    // The second value is stored as an Int extra. The returned list is empty and is not attached
    // to the intent.
    intent.putExtra(firstName, firstValue)
    intent.putExtra(secondName, secondValue)
    return ArrayList()
}

fun putExtrasAndList(intent: Intent, firstName: String?, firstValue: String?, secondName: String?, secondValue: Int): ArrayList<String> =
    putExtrasToList(intent, firstName, firstValue, secondName, secondValue)

fun putExtrasAndNewList(intent: Intent, firstName: String?, firstValue: String?, secondName: String?, secondValue: Int): ArrayList<String> =
    putExtrasToList(intent, firstName, firstValue, secondName, secondValue)

// Adds the last count to the list and puts the list as a string list extra.
fun addCountAndPutExtra(count: Int, counts: ArrayList<String>, intent: Intent, name: String?, extra: ArrayList<String>?) =
    addAndPutExtra(count, counts, intent, name, extra)
/**
 * The count is added to counts as text, but the extra carries the extra argument, which may be
 * another list or null.
 */
fun addCountAndPutList(count: Int, counts: ArrayList<String>, intent: Intent, name: String?, extra: ArrayList<String>?) =
    addAndPutExtra(count, counts, intent, name, extra)
fun addCountAndPut(count: Int, counts: ArrayList<String>, intent: Intent, name: String?, extra: ArrayList<String>?) =
    addAndPutExtra(count, counts, intent, name, extra)

// --- Logging: Log.d(tag, prefix followed by value) ---
fun logWithValue(prefix: Any?, value: Any?, tag: String?) {
    // The string template turns nulls into "null", so (null, 5) logs "null5".
    Log.d(tag, "$prefix$value")
}

/**
 * Every one of these names calls logWithValue, whatever type its name suggests, since value
 * accepts anything.
 */
fun logDebug(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun logConcat(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun logStringValue(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun logIntValue(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun logInt(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun logConcatInt(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun logWithNumber(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun logWithFlag(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun logMap(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun logMapValue(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)
fun debugLog(prefix: Any?, value: Any?, tag: String?) = logWithValue(prefix, value, tag)

fun logAppended(sb: StringBuilder, value: Any?, tag: String?) {
    // The caller's builder keeps the value, so repeated calls log ever longer text.
    sb.append(value)
    Log.d(tag, sb.toString())
}

/**
 * Each of these names calls logAppended with the same three arguments.
 */
fun logAppendedInt(sb: StringBuilder, value: Any?, tag: String?) = logAppended(sb, value, tag)
fun logAppendedText(sb: StringBuilder, value: Any?, tag: String?) = logAppended(sb, value, tag)
fun logAppendedCount(sb: StringBuilder, value: Any?, tag: String?) = logAppended(sb, value, tag)
fun logBuilder(sb: StringBuilder, value: Any?, tag: String?) = logAppended(sb, value, tag)
fun logBuilderWithMap(sb: StringBuilder, value: Any?, tag: String?) = logAppended(sb, value, tag)
fun appendAndLog(sb: StringBuilder, value: Any?, tag: String?) = logAppended(sb, value, tag)
fun appendIntAndLog(sb: StringBuilder, value: Any?, tag: String?) = logAppended(sb, value, tag)
