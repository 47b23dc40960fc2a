package unnamed

/** The journal laid out in pages: the first page's blocks, the later pages' header, the pages. */
class JournalLayout(
    @JvmField val topBlock: TextBlock?,
    @JvmField val titleBlock: TextBlock,
    @JvmField val subtitleBlock: TextBlock,
    @JvmField val boxedBlock: TextBlock,
    @JvmField val legendTitle: TextBlock?,
    @JvmField val legendBody: TextBlock?,
    @JvmField val header: String,
    @JvmField val pageLayouts: List<PageLayout>,
)

/** One journal page (numbered from 1) and its items. */
class PageLayout(@JvmField val number: Int, @JvmField val items: List<PlacedItem>)

/** An item at its top on the page. */
class PlacedItem(@JvmField val y: Float, @JvmField val item: JournalItem)

sealed interface JournalItem

/** The rule and the date that open a day. */
class DayDivider(@JvmField val text: TextBlock) : JournalItem

/** A note (or its part on a later page when [continued]): its time and text. */
class EntryItem(
    @JvmField val time: String,
    @JvmField val text: TextBlock,
    @JvmField val corrected: Boolean,
    @JvmField val continued: Boolean,
) : JournalItem

/** A marker band: its label and text. */
class NoteItem(@JvmField val label: String, @JvmField val text: TextBlock, @JvmField val height: Float) : JournalItem
