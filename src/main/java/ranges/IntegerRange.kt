/*
 * A step-1 integer range built on IntProgression that exposes its start and end bounds and treats
 * all empty ranges as equal.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package ranges

class IntegerRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1)  {

    val start: Int
        get() = first

    val endInclusive: Int
        get() = last

    public fun contains(i: Int): Boolean = start <= i && i <= endInclusive

    /**
     * Empty ranges compare equal whatever their bounds, so 5..3 equals 1..0, and hashCode returns
     * -1 for all of them to match.
     */
    override fun equals(other: Any?): Boolean = other is IntegerRange && (isEmpty() && other.isEmpty() ||
            start == other.start && endInclusive == other.endInclusive)

    override fun hashCode(): Int = if (isEmpty()) -1 else (31 * start + endInclusive)

    override fun isEmpty(): Boolean = start > endInclusive

    override fun toString(): String = "$start..$endInclusive"

    companion object {
        private val EMPTY = IntegerRange(1, 0)

        val empty: IntegerRange
            get() {
                return EMPTY
            }
    }
}
