package unnamed

/** The notes and markers chosen for a report, in time order: a date label and the text. */
class MessageList(val items: List<Item>) {
    class Item(val label: String, val text: String)
}
