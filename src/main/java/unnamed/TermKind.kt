package unnamed

/** What made the report guard withhold a sentence. */
enum class TermKind { LEXICAL, UNIT, NUMBER, MEDICATION }
