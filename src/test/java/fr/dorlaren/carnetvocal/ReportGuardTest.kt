/*
 * JUnit tests of MedicationExtractor.keepsSentence, which decides whether a report sentence may
 * stay by comparing it with what two notes said. A sentence that does not match the notes returns
 * false and adds to the retired list a RetiredTerm with its source, sentence, term kind and term.
 * A sentence that matches returns true and adds nothing.
 */
package fr.dorlaren.carnetvocal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.DetectionContext
import unnamed.MedicationExtractor
import unnamed.ReportSource
import unnamed.RetiredTerm
import unnamed.TermKind

class ReportGuardTest {

    private val log = ArrayList<Any?>()
    /**
     * The guard's lambda appends each line it receives to log, so the first test can count one
     * entry for its one withheld sentence.
     */
    private val guard = MedicationExtractor { line -> log.add(line); Unit }
    private val notes = DetectionContext.fromNotes(
        listOf("J'ai pris un Doliprane 500 mg vers midi.", "Mal au dos depuis 3 jours."),
    )

    /**
     * Every check uses the TRAITEMENTS source and the same two-note context.
     */
    private fun check(sentence: String, retired: ArrayList<RetiredTerm>) =
        MedicationExtractor.keepsSentence(guard, notes, retired, ReportSource.TRAITEMENTS, sentence)

    @Test
    fun drugTheNotesDoNotNameIsWithheld() {
        val retired = ArrayList<RetiredTerm>()
        assertFalse(check("Le patient indique prendre de l'Ibuprofène le soir.", retired))
        // The term is stored as "ibuprofene", lower case and without the accent the sentence uses.
        assertEquals(listOf(RetiredTerm(ReportSource.TRAITEMENTS, "Le patient indique prendre de l'Ibuprofène le soir.", TermKind.MEDICATION, "ibuprofene")), retired)
        assertEquals(1, log.size)
    }

    @Test
    fun whatThePatientSaidIsKept() {
        val retired = ArrayList<RetiredTerm>()
        // The drug, dose and duration all appear in the notes, so both sentences pass.
        assertTrue(check("Le patient indique avoir pris un Doliprane 500 mg vers midi.", retired))
        assertTrue(check("Le patient dit avoir mal au dos depuis 3 jours.", retired))
        assertTrue(retired.isEmpty())
    }

    @Test
    fun unsaidNumberDoseAndJudgementAreWithheld() {
        val retired = ArrayList<RetiredTerm>()
        // Three withheld sentences: "5 jours" differs from the notes' 3, "10 gouttes" is a dose
        // never said, and "probablement une entorse" is a judgement. Their kinds are recorded in
        // call order as NUMBER, UNIT and LEXICAL.
        assertFalse(check("Le patient dit avoir mal au dos depuis 5 jours.", retired))
        assertFalse(check("Le patient dit prendre 10 gouttes.", retired))
        assertFalse(check("Le patient dit que c'est probablement une entorse.", retired))
        assertEquals(listOf(TermKind.NUMBER, TermKind.UNIT, TermKind.LEXICAL), retired.map { it.kind })
    }
}
