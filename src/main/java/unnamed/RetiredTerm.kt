package unnamed

/** A sentence the report guard withheld, and the term that made it. */
data class RetiredTerm(val source: ReportSource, val sentence: String, val kind: TermKind, val term: String)
