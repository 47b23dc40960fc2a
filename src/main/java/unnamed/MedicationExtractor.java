/*
 * Screens text sentences for medication-related content and decides whether each one is kept. The
 * constructor normalizes and de-duplicates a fixed list of medical hint terms. keepsSentence then
 * looks in turn for a hint term, a dose unit, a number and a medication-like word, and checks the
 * last three against the context's exclusion sets. The first hit becomes a labelled RetiredTerm,
 * appended to the caller's list and logged through the injected logger. The regex patterns are
 * static, and every call reads the same ones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

public final class MedicationExtractor {
    /**
     * Matches runs of digits. It runs only after thousands separators are removed, so "1 200"
     * counts as the single number 1200.
     */
    public static final RegexPattern digitPattern = new RegexPattern("\\d+");
    /**
     * Matches a digit followed by an ordinary, no-break or narrow no-break space and three more
     * digits. Replacing the match with group 1 deletes the separator, so "12 500" becomes "12500".
     */
    public static final RegexPattern thousandsPattern = new RegexPattern("(\\d)[\\s\u00a0\u202f](?=\\d{3})");
    /**
     * Words are split on any run of ordinary, no-break and narrow no-break spaces.
     */
    public static final RegexPattern whitespacePattern = new RegexPattern("[\\s\u00a0\u202f]+");
    /**
     * Straight and curly apostrophes become spaces, so elided forms such as l'eau split into
     * separate tokens.
     */
    public static final RegexPattern quotePattern = new RegexPattern("['\u2019\u2018]");
    /**
     * Group 1 is the amount, with an optional decimal point or comma, and group 2 is the unit. The
     * lookahead needs a space or the end of the text after the unit, so "500mg" and "500 mg" match
     * but "5 gr" does not.
     */
    public static final RegexPattern doseUnitPattern = new RegexPattern("(\\d+[.,]?\\d*) ?(mg|ml|mcg|\u00b5g|ug|ui|cl|g|gouttes|goutte)(?= |$)");
    /**
     * Catches a bare unit word with no number before it, bounded by spaces or by the ends of the
     * text. "g" and "cl" are not in this list.
     */
    public static final RegexPattern unitWordPattern = new RegexPattern("(?:^| )(mg|ml|mcg|\u00b5g|ug|ui|gouttes|goutte)(?= |$)");
    /**
     * Receives one message for each rejected sentence.
     */
    public final Function1 logger;
    /**
     * Normalized hint terms; keepsSentence searches these first, and the list is built once per
     * instance.
     */
    public final List lexicalTerms;

    public MedicationExtractor(Function1 function1) {
        this.logger = function1;
        Iterable hints = MedicalTerms.MEDICAL_HINTS;
        ArrayList arrayList = new ArrayList<>(IterablesKt.collectionSizeOrDefault(hints, 10));
        for (String hint : (Iterable<String>) hints) {
            arrayList.add(TextNormalizer.normalize(hint));
        }
        // The LinkedHashSet drops duplicates that normalization may produce, keeping the order in
        // which terms are first seen.
        this.lexicalTerms = CollectionConversions.toList(new LinkedHashSet<>(arrayList));
    }

    // Returns true when the sentence is kept; otherwise records the first flagged term, logs it and returns false.
    // Checks run in order: lexical terms, dose units, numbers, then medication-like words.
    public static final boolean keepsSentence(MedicationExtractor medicationExtractor, DetectionContext detectionContext, ArrayList arrayList, ReportSource reportSource, String str) {
        LabelPair labelPair;
        HashSet hashSet = detectionContext.excludedTerms;
        // All matching runs on the normalized form. The original str is still used for the word
        // scan and for the report.
        String strNormalize = TextNormalizer.normalize(str);
        // Padding both the sentence and each term with spaces makes the search whole-word only; a
        // term "abc" is found in " x abc y " but not in " xabc ".
        String strConcatStrings = CoreUtils.concatStrings(" ", strNormalize, " ");
        Iterator it = medicationExtractor.lexicalTerms.iterator();
        search:
        while (true) {
            if (!it.hasNext()) {
                // Units from both patterns are merged in order of appearance, with duplicates
                // dropped.
                Collection linkedHashSet = new LinkedHashSet<>();
                SequenceIterator it2 = new SequenceIterator(RegexPattern.findAll(doseUnitPattern, strNormalize));
                while (it2.hasNext()) {
                    linkedHashSet.add(((MatchResult) it2.next()).getGroupValues().get(2));
                }
                SequenceIterator it3 = new SequenceIterator(RegexPattern.findAll(unitWordPattern, strNormalize));
                while (it3.hasNext()) {
                    linkedHashSet.add(((MatchResult) it3.next()).getGroupValues().get(1));
                }
                // The first unit that is not in excludedTerms is flagged.
                Iterator it4 = CollectionConversions.toList(linkedHashSet).iterator();
                while (true) {
                    if (!it4.hasNext()) {
                        // Numbers are read with thousands separators removed, so "1 200" yields
                        // "1200" instead of "1" and "200".
                        String strReplace = thousandsPattern.replace(strNormalize, "$1");
                        MatchSequence digitMatches = RegexPattern.findAll(digitPattern, strReplace);
                        Function1<MatchResult, String> valueMapper = MatchResult::getValue;
                        Sequence mappedMatches = SequencesKt.map(digitMatches, valueMapper);
                        Function1<Object, Object> numberFilter = value -> value;
                        // distinctBy with an identity key keeps each number string once, in
                        // first-seen order. The list built below copies that order, with separate
                        // handling for zero and for one element.
                        Iterator filteredIterator = SequencesKt.distinctBy(mappedMatches, numberFilter).iterator();
                        List list;
                        if (!filteredIterator.hasNext()) {
                            list = EmptyList.INSTANCE;
                        } else {
                            Object firstNumber = filteredIterator.next();
                            if (!filteredIterator.hasNext()) {
                                list = ListFactory.singletonList(firstNumber);
                            } else {
                                ArrayList numbers = new ArrayList<>();
                                numbers.add(firstNumber);
                                while (filteredIterator.hasNext()) {
                                    numbers.add(filteredIterator.next());
                                }
                                list = numbers;
                            }
                        }
                        // Numbers are checked in order, and the first one not in excludedNumbers
                        // is flagged. Comparison is by exact string, so "05" and "5" differ.
                        Iterator it5 = list.iterator();
                        while (true) {
                            if (!it5.hasNext()) {
                                Collection linkedHashSet2 = new LinkedHashSet<>();
                                // The word scan uses the original text, because capital letters
                                // and punctuation decide what looks like a name.
                                String strReplace2 = quotePattern.replace(str, " ");
                                Matcher matcher = whitespacePattern.pattern.matcher(strReplace2);
                                Iterable listSplitToSequence;
                                // Splits by hand on runs of whitespace; with no match, the whole
                                // text is one part. Leading or trailing whitespace produces empty
                                // parts, which the filter below drops.
                                if (!matcher.find()) {
                                    listSplitToSequence = ListFactory.singletonList(strReplace2.toString());
                                } else {
                                    ArrayList parts = new ArrayList<>(10);
                                    int start = 0;
                                    do {
                                        parts.add(strReplace2.subSequence(start, matcher.start()).toString());
                                        start = matcher.end();
                                    } while (matcher.find());
                                    parts.add(strReplace2.subSequence(start, strReplace2.length()).toString());
                                    listSplitToSequence = parts;
                                }
                                ArrayList arrayList3 = new ArrayList<>();
                                for (Object next : listSplitToSequence) {
                                    if (((String) next).length() > 0) {
                                        arrayList3.add(next);
                                    }
                                }
                                int size = arrayList3.size();
                                // True while the next word starts a new sentence or clause
                                boolean z = true;
                                int index = 0;
                                while (index < size) {
                                    Object obj = arrayList3.get(index);
                                    index++;
                                    String str4 = (String) obj;
                                    // Trim non-alphanumeric characters from both ends
                                    int length = str4.length() - 1;
                                    boolean z2 = false;
                                    int i = 0;
                                    while (i <= length) {
                                        // Only one end moves at a time: i first advances past
                                        // leading symbols, then length moves back past trailing
                                        // ones. For example, "(Word)," trims to "Word".
                                        boolean letterOrDigit = Character.isLetterOrDigit(str4.charAt(!z2 ? i : length));
                                        if (!z2) {
                                            if (letterOrDigit) {
                                                z2 = true;
                                                continue;
                                            }
                                            i++;
                                            continue;
                                        }
                                        if (letterOrDigit) {
                                            break;
                                        }
                                        length--;
                                    }
                                    String string = str4.subSequence(i, length + 1).toString();
                                    // A token made only of punctuation still ends a clause if it
                                    // holds a break character, such as a lone dash. Otherwise the
                                    // flag for the next word is left as it was.
                                    if (string.length() == 0) {
                                        for (int i2 = 0; i2 < str4.length(); i2++) {
                                            if (StringUtils.containsChar(".!?:;\u2014\u2013(\u00ab\"", str4.charAt(i2))) {
                                                z = true;
                                                break;
                                            }
                                        }
                                    } else {
                                        // A word counts as a clause start if the previous word
                                        // ended a clause, or if it opens with a break character or
                                        // a quote mark. A capitalized word in that position is not
                                        // taken as a name.
                                        boolean z6 = z || StringUtils.containsChar(".!?:;\u2014\u2013(\u00ab\"", StringUtils.firstChar(str4))
                                                || StringUtils.containsChar("\u00ab\"'\u2018\u2019\u201c\u201d", StringUtils.firstChar(str4));
                                        // Only the last space-separated piece of the normalized,
                                        // trimmed word is compared with the word lists.
                                        List words = StringsKt.split(TextNormalizer.normalize(string), new char[]{' '}, false, 0);
                                        String str5 = (String) (words.isEmpty() ? null : words.get(words.size() - 1));
                                        if (str5 == null) {
                                            str5 = "";
                                        }
                                        if (str5.length() > 0) {
                                            // Capitalized word of at least three letters with a lowercase letter after the first
                                            boolean zIsUpperCase = false;
                                            // For example "Xyz" qualifies, while "XY" (too short)
                                            // and "ABC" (no lowercase letter after the first) do
                                            // not.
                                            if (Character.isUpperCase(StringUtils.firstChar(string)) && string.length() >= 3) {
                                                String strDrop = StringUtils.drop(1, string);
                                                for (int i3 = 0; i3 < strDrop.length(); i3++) {
                                                    if (Character.isLowerCase(strDrop.charAt(i3))) {
                                                        zIsUpperCase = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            boolean zContains = MedicalTerms.STOP_WORDS.contains(str5);
                                            // A capitalized word is collected only in the middle
                                            // of a clause and only when it is not a stop word.
                                            if (zIsUpperCase && !z6 && !zContains) {
                                                linkedHashSet2.add(str5);
                                            }
                                            // Words of six or more characters that end in a listed
                                            // drug suffix are collected, whatever their
                                            // capitalization or position.
                                            if (str5.length() >= 6) {
                                                List suffixes = MedicalTerms.DRUG_SUFFIXES;
                                                if (suffixes == null || !suffixes.isEmpty()) {
                                                    Iterator it7 = suffixes.iterator();
                                                    while (it7.hasNext()) {
                                                        String suffix = (String) it7.next();
                                                        if (str5.endsWith(suffix)) {
                                                            linkedHashSet2.add(str5);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            // Exact matches against the drug-name list are
                                            // collected anywhere, even at the start of a sentence.
                                            if (MedicalTerms.DRUG_NAMES.contains(str5)) {
                                                linkedHashSet2.add(str5);
                                            }
                                        }
                                        // Whether this word ends in a break character sets the
                                        // clause-start flag for the next word.
                                        z = StringUtils.containsChar(".!?:;\u2014\u2013(\u00ab\"", StringUtils.lastChar(str4));
                                    }
                                }
                                // Candidates are tried in the order they were found, and the first
                                // one not in excludedTerms is flagged as a medication.
                                Iterator it8 = CollectionConversions.toList(linkedHashSet2).iterator();
                                while (true) {
                                    if (!it8.hasNext()) {
                                        labelPair = null;
                                        break search;
                                    }
                                    String str6 = (String) it8.next();
                                    if (!hashSet.contains(str6)) {
                                        labelPair = new LabelPair(TermKind.MEDICATION, str6);
                                        break search;
                                    }
                                }
                            } else {
                                String str7 = (String) it5.next();
                                if (!detectionContext.excludedNumbers.contains(str7)) {
                                    labelPair = new LabelPair(TermKind.NUMBER, str7);
                                    break search;
                                }
                            }
                        }
                    } else {
                        String str8 = (String) it4.next();
                        if (!hashSet.contains(str8)) {
                            labelPair = new LabelPair(TermKind.UNIT, str8);
                            break search;
                        }
                    }
                }
            } else {
                String str9 = (String) it.next();
                // A whole-word hit on any hint term stops every later check; the exclusion sets do
                // not apply to these terms.
                if (StringUtils.indexOfSubstring(strConcatStrings, CoreUtils.concatStrings(" ", str9, " "), 0, 2) >= 0) {
                    labelPair = new LabelPair(TermKind.LEXICAL, str9);
                    break;
                }
            }
        }
        // Nothing was flagged, so the sentence is kept and nothing is recorded or logged.
        if (labelPair == null) {
            return true;
        }
        Object termKind = labelPair.first;
        Object str10 = labelPair.second;
        // The record keeps the source, the original sentence before normalization, the kind of
        // check that fired and the matched term.
        arrayList.add(new RetiredTerm(reportSource, str, (TermKind) termKind, (String) str10));
        medicationExtractor.logger.invoke("ReportGuard v1 / prompt v1 : retir\u00e9 [" + reportSource + "/" + termKind + " \u00ab " + str10 + " \u00bb] " + str);
        return false;
    }
}
