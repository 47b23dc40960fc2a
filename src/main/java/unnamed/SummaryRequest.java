/*
 * Sends dictated notes to a remote summary service, authenticated by API key, with a fixed French
 * system prompt. generate flattens the notes to text and hands everything, including this
 * instance, to summarizeOnIo with the value 1500. cancel sets a shared flag and disconnects any
 * HttpURLConnection held in the shared reference. parseError turns an HTTP error status and body
 * into a FailedResult with a coarse error kind.
 */
package unnamed;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class SummaryRequest implements StreamingCall {

    /**
     * System instructions: the model may only rephrase the patient's own notes in time order, with
     * no diagnosis, advice or judgement, and must reply with nothing but a JSON object holding the
     * lists rapporte, traitements and points, with at most 12 sentences in all.
     */
    public static final String SYSTEM_PROMPT = "Tu es un rédacteur. Tu résumes des notes dictées par un patient, pour son médecin ou son praticien, en français.\nTa seule source est le texte des notes et des repères fournis. Tu ne sais rien d'autre du patient.\n\nRÈGLES ABSOLUES (le non-respect rend le rapport inutilisable) :\n- Tu reformules et tu regroupes ce que le patient a dit, dans l'ordre du temps. Tu ne conclus jamais.\n- Interdit : diagnostic, hypothèse, cause, lien de cause à effet, conseil, dose, posologie, probabilité,\n  jugement (« amélioration », « aggravation », « va mieux », « efficace », « effet secondaire »).\n- Les mots du patient pour les symptômes, les médicaments et les horaires sont repris tels quels,\n  entre guillemets si besoin. Jamais traduits en vocabulaire médical.\n- Tu n'inventes rien : aucun nom de médicament, aucun nombre, aucune date qui ne soit dans les notes.\n- Tu ne comptes rien au-delà de ce qui est écrit.\n- Chaque phrase commence par « Le patient dit », « Le patient rapporte » ou « Le patient indique ».\n  Tutoiement interdit. Phrases courtes.\n- Si les notes sont insuffisantes, écris-le dans « rapporte » en une phrase et laisse les autres listes vides.\n\nFORMAT DE SORTIE : uniquement un objet JSON, sans texte autour, sans commentaire :\n{\n  \"rapporte\": [ { \"periode\": \"du 12 au 18 août\", \"texte\": \"Le patient dit …\" } ],\n  \"traitements\": [ \"Le patient indique …\" ],\n  \"points\": [ \"Le patient souhaite aborder …\" ]\n}\n- « rapporte » : 3 à 8 phrases, chronologiques, regroupées par thème quand c'est naturel, chacune datée\n  ou bornée dans « periode ».\n- « traitements » : uniquement les repères posés par le patient (début/fin de traitement avec le nom qu'il\n  a donné, rendez-vous) et les prises qu'il a mentionnées, avec dates. Rien de déduit. Liste vide sinon.\n- « points » : seulement si le patient a exprimé des questions ou des inquiétudes. Liste vide sinon.\n- 12 phrases au maximum en tout.";

    public final ApiClient client;
    public final Function1 urlOpener;
    public final AtomicBoolean cancelled;
    public final AtomicReference connection;

    public SummaryRequest(ApiClient client) {
        Function1 urlOpener = RemoteSummaryKt.getUrlOpener();
        this.client = client;
        this.urlOpener = urlOpener;
        this.cancelled = new AtomicBoolean(false);
        // Starts empty; holds the HttpURLConnection in flight so cancel, possibly from another
        // thread, can disconnect it.
        this.connection = new AtomicReference(null);
    }

    // Message d'erreur : "error.message", sinon "error" s'il est une chaîne, sinon le début du corps.
    public static FailedResult parseError(int code, String bodyText) {
        Object message;
        try {
            // The whole body must be one JSON value; anything but whitespace after it throws,
            // which the catch below treats like malformed JSON.
            JsonParser parser = new JsonParser(bodyText);
            Serializable root = parser.parseValue();
            parser.skipWhitespace();
            if (parser.position < bodyText.length()) {
                throw parser.error("caractères en trop");
            }

            Map rootMap;
            // Each level that is missing or has the wrong type yields null instead of throwing.
            if (root instanceof Map) {
                rootMap = (Map) root;
            } else {
                rootMap = null;
            }

            Object errorValue;
            if (rootMap != null) {
                errorValue = rootMap.get("error");
            } else {
                errorValue = null;
            }

            Map error;
            if (errorValue instanceof Map) {
                error = (Map) errorValue;
            } else {
                error = null;
            }

            Object messageValue;
            if (error != null) {
                messageValue = error.get("message");
            } else {
                messageValue = null;
            }

            if (messageValue instanceof String) {
                message = (String) messageValue;
            } else {
                message = null;
            }

            // For example {"error":{"message":"bad key"}} gives "bad key", and {"error":"quota"}
            // gives "quota".
            if (message == null) {
                if (errorValue instanceof String) {
                    message = (String) errorValue;
                } else {
                    message = null;
                }
            }
        } catch (Throwable e) {
            // A parse error is wrapped in Failure, then treated the same as no message.
            message = new Failure(e);
        }
        String detail = (String) (message instanceof Failure ? null : message);
        if (detail == null) {
            // Falls back to the raw body cut by StringUtils.take(200, ...).
            detail = StringUtils.take(200, bodyText);
        }

        ErrorKind kind;
        // 401 and 403 give UNAUTHORIZED; 429 and 500 to 599 give SERVER; everything else gives
        // OTHER, so 404 is OTHER, 503 is SERVER and 600 is OTHER.
        if (code != 401 && code != 403) {
            kind = ErrorKind.SERVER;
            if (code != 429 && (500 > code || code >= 600)) {
                kind = ErrorKind.OTHER;
            }
        } else {
            kind = ErrorKind.UNAUTHORIZED;
        }
        // Gives text such as "HTTP 503 : overloaded"; the third argument is left null.
        return new FailedResult(kind, "HTTP " + code + " : " + detail, null);
    }

    @Override
    public final Object isAvailable(final Continuation continuation) {
        // Returns the key check right away without suspending; the continuation is not used.
        return client.hasKey();
    }

    @Override
    public final AuthType type() {
        return AuthType.API_KEY;
    }

    @Override
    public final void cancel() {
        // The flag is set first; then any stored connection is disconnected, with errors ignored.
        // If nothing is in flight, only the flag changes.
        this.cancelled.set(true);
        HttpURLConnection connection = (HttpURLConnection)this.connection.get();
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public final Object generate(MessageList notes, Function1 onChunk, Continuation continuation) {
        // The notes are flattened by MessageMapper.toText, and summarizeOnIo receives this
        // instance, the chunk callback, the prompt, the text and 1500.
        String notesText = MessageMapper.toText(notes);
        return RemoteSummaryKt.summarizeOnIo(this, onChunk, SYSTEM_PROMPT, notesText, 1500, continuation);
    }

}
