/*
 * Holds fixed French vocabulary in Kotlin read-only collections: phrases hinting at medical
 * content, drug-name endings, drug and drug-class names, and words to ignore. Every entry is
 * lowercase and written without accents. Text compared against these lists would need to be
 * lowercased and have its accents removed the same way, for example turning "évoque" into
 * "evoque", before it can match.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/**
 * The class has only static fields and is abstract, so it cannot be instantiated directly.
 */
public abstract class MedicalTerms {

    /**
     * The phrases are grouped by kind: diagnosis and likelihood wording, improvement or worsening,
     * effectiveness and side effects, cause, advice and dosage, and finally disease and symptom
     * names. Several entries span more than one word, such as "il est possible que" or "consulter
     * en urgence", so a lookup of single words can never find them.
     */
    public static final List MEDICAL_HINTS = CollectionsKt.listOf(new String[]{
            "diagnostic", "diagnostique",
            "probable", "probablement", "sans doute", "il est possible que", "peut-etre", "vraisemblablement",
            "suggere", "semble", "semblent", "evoque", "evoquent", "compatible avec", "en faveur de",
            "risque de", "a risque",
            "amelioration", "ameliore", "s'ameliore", "s'ameliorent", "s'est ameliore",
            "aggravation", "aggrave", "s'aggrave", "s'aggravent", "s'est aggrave",
            "va mieux", "va moins bien", "allait mieux", "allait moins bien",
            "evolution favorable", "evolution defavorable",
            "efficace", "inefficace", "efficacite",
            "effet secondaire", "effets secondaires", "effet indesirable", "effets indesirables",
            "bien tolere", "mal tolere",
            "a cause de", "du a", "due a", "dus a", "dues a",
            "provoque par", "provoquee par", "provoques par",
            "lie a", "liee a", "lies a", "liees a",
            "en lien avec", "en rapport avec",
            "consequence de", "entraine", "explique par", "responsable de",
            "devrait", "devraient", "il faut", "il faudrait", "faudrait",
            "arreter", "augmenter", "diminuer", "reduire",
            "conseille", "conseillee", "recommande", "recommandee",
            "necessite", "consulter en urgence", "en urgence",
            "dose", "doses", "posologie", "surdosage", "sous-dosage", "sous dosage",
            "cancer", "tumeur", "infection", "infectieux",
            "inflammation", "inflammatoire", "allergie", "allergique",
            "depression", "depressif", "anxiete", "anxieux",
            "hypertension", "hypotension", "diabete",
            "arthrose", "arthrite", "tendinite", "entorse", "fracture",
            "phlebite", "thrombose", "avc", "infarctus", "angine",
            "pathologie", "syndrome", "symptome de", "signe de", "signes de",
    });

    static {
        // dosage units list; built but not kept
        CollectionsKt.listOf(new String[]{"mg", "ml", "mcg", "\u00b5g", "ug", "ui", "cl", "g", "gouttes", "goutte"});
    }

    /**
     * Some endings contain others: "prazole" ends in "azole" and "etamol" ends in "amol", so a
     * word that ends with the longer one also ends with the shorter one.
     */
    public static final List DRUG_SUFFIXES = CollectionsKt.listOf(new String[]{
            "profene", "azole", "mycine", "cilline", "pril", "sartan", "statine",
            "zepam", "olol", "prazole", "tidine", "cycline", "oxacine", "triptan",
            "formine", "gliptine", "parine", "codone", "morphine", "fenac",
            "coxib", "dipine", "lukast", "mab", "tinib", "xetine", "pramine",
            "triptyline", "azepine", "tropium", "azine", "idone", "isone",
            "etamol", "amol", "pirine", "zolam", "dronate", "pidem", "clone",
            "lamide", "urane",
    });

    /**
     * Mixes brand names, generic names and class words in both singular and plural. "cortisone",
     * "morphine" and "insuline" each appear twice in the array; the set keeps one copy of each, so
     * it has fewer elements than the array.
     */
    public static final Set DRUG_NAMES = SetsKt.setOf(new String[]{
            "doliprane", "dafalgan", "efferalgan", "paracetamol", "ibuprofene",
            "advil", "nurofen", "aspirine", "aspegic", "kardegic", "spasfon",
            "smecta", "gaviscon", "imodium", "levothyrox", "xanax", "lexomil",
            "temesta", "stilnox", "imovane", "amoxicilline", "augmentin",
            "ventoline", "voltarene", "ketoprofene", "ketum", "diclofenac",
            "tramadol", "codeine", "codoliprane", "lamaline", "izalgi", "ixprim",
            "colchicine", "cortisone", "prednisone", "solupred", "tahor",
            "crestor", "coversyl", "amlor", "lasilix", "eliquis", "xarelto",
            "previscan", "sintrom", "metformine", "glucophage", "diamicron",
            "januvia", "insuline", "omeprazole", "mopral", "inexium",
            "pantoprazole", "esomeprazole", "forlax", "movicol", "transipeg",
            "dulcolax", "microlax", "seresta", "lysanxia", "zopiclone",
            "zolpidem", "atarax", "doxylamine", "donormyl", "magnesium",
            "vitamine",
            "antibiotique", "antibiotiques", "anti-inflammatoire", "anti-inflammatoires",
            "antidouleur", "antidouleurs", "somnifere", "somniferes",
            "anxiolytique", "anxiolytiques", "antidepresseur", "antidepresseurs",
            "cortisone", "morphine", "insuline", "diuretique", "diuretiques",
            "anticoagulant", "anticoagulants",
    });

    /**
     * Weekday and month names, French articles, pronouns and conjunctions, and words for care
     * staff and places.
     */
    public static final Set STOP_WORDS = SetsKt.setOf(new String[]{
            "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche",
            "janvier", "fevrier", "mars", "avril", "mai", "juin", "juillet", "aout",
            "septembre", "octobre", "novembre", "decembre",
            "le", "la", "les", "l", "il", "elle", "ils", "elles", "un", "une",
            "des", "du", "de", "au", "aux", "ce", "cette", "ces", "et", "mais",
            "puis", "depuis",
            "patient", "patiente", "docteur", "dr", "madame", "monsieur",
            "kine", "kinesitherapeute", "medecin", "pharmacie", "pharmacien",
            "pharmacienne", "urgences", "samu", "wi", "fi",
    });
}
