package unnamed

/** The part of the written report a sentence comes from ("rapporte", "traitements", "points"). */
enum class ReportSource { RAPPORTE, TRAITEMENTS, POINTS }
