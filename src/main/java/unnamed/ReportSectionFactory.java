/*
 * A Function0 that builds one report section from a ValueTriple holding an outcome, a page
 * renderer and a date range. Kind 0 yields a ReportBody when the outcome has a report and null
 * otherwise. Any other kind yields a JournalPdfRenderer whose title and optional note depend on
 * the outcome.
 */
package unnamed;

import java.util.Locale;

import kotlin.jvm.functions.Function0;

public final class ReportSectionFactory implements Function0<Object> {

    public final ValueTriple context;
    public ReportSectionFactory(ValueTriple context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        String note = null;
        Object section = null;
        ValueTriple triple = this.context;
        switch (this.kind) {
            case 0: {
                ReportOutcome outcome = (ReportOutcome) triple.first;
                if (outcome.hasReport()) {
                    section = new ReportBody(
                            outcome, ((PdfPageRenderer) triple.second).paintProvider);
                }
                return section;
            }
            default: {
                DateRange dates = (DateRange) triple.third;
                PdfPageRenderer renderer = (PdfPageRenderer) triple.second;
                ReportOutcome outcome = (ReportOutcome) triple.first;
                String title;
                // The title prefix depends on whether a report exists, and the date range is
                // appended as formatted by DateFormats.format.
                if (outcome.hasReport()) {
                    Locale locale = DateFormats.LOCALE;
                    title = "Annexe — Notes d\'origine ".concat(DateFormats.format(dates.start, dates.end));
                } else {
                    Locale locale = DateFormats.LOCALE;
                    title = "Carnet Vocal — Journal ".concat(DateFormats.format(dates.start, dates.end));
                }

                // A note is set only when no report exists. A DeviceUnsupported cause picks the
                // device wording, any other cause picks the document wording, and with a report
                // the note stays null.
                if (!outcome.hasReport()) {
                    if (outcome.cause instanceof DeviceUnsupported) {
                        note = "Rapport non disponible sur ce téléphone : voici les notes d\'origine.";
                    } else {
                        note = "Rapport non disponible pour ce document : voici les notes d\'origine.";
                    }
                }

                return new JournalPdfRenderer(dates, renderer, title, note);
            }
        }
    }

    /**
     * Set once in the constructor; 0 picks the body branch and every other value picks the journal
     * branch.
     */
    public final int kind;
}
