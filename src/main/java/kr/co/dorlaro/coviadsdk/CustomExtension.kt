package kr.co.dorlaro.coviadsdk

import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 *
 * # Description
 * The toString() output is
 * unformatted and is inconvenient for debugging.
 * Format toString()
 *
 * @return pretty printed string
 */
fun Any.prettyPrint(): String {
    // Each nesting level adds four spaces, so "A(x=1, y=2)" becomes "A(\n    x=1,\n    y=2\n)".
    var depth = 0
    val text = toString()
    val res = StringBuilder(text.length)
    var index = 0
    while (index < text.length) {
        val c = text[index]
        if (c == '(' || c == '[' || c == '{') {
            depth++
            res.append(c).append('\n').append("".padStart(depth * 4))
        } else if (c == ')' || c == ']' || c == '}') {
            if (depth > 0) depth--
            res.append('\n').append("".padStart(depth * 4)).append(c)
        } else if (c == ',') {
            res.append(c).append('\n').append("".padStart(depth * 4))
            // Skip the space that follows a comma
            val nonSpaceChar = text.getOrElse(index + 1) { c }
            if (nonSpaceChar == ' ') {
                index++
            }
        } else {
            res.append(c)
        }
        index++
    }
    return res.toString()
}

/**
 *
 * # Description
 * Extend Java's NodeList response with `.asList()` for easy access
 *
 * @return Node list
 */
fun NodeList.asList(): List<Node> = (0 until length).map { item(it) }
