/*
 * Packs notes, markers, settings and WAV recordings into a ZIP backup, and reads such a backup
 * back into an ImportBatch. write emits the manifest, notes, markers and settings JSON entries
 * first, then streams each note's audio from the Downloader. read walks every entry once, parses
 * the four known JSON names, passes valid audio entries straight to the EntryHandler, and checks
 * the manifest only after the last entry. Each toMap helper fixes the JSON keys that read looks up
 * again, so a key renamed on one side must be renamed on the other.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class BackupArchive {

    // Audio entries must be flat files under "audio/" with a safe name
    public static final RegexPattern AUDIO_PATTERN = new RegexPattern("audio/[A-Za-z0-9_-]{1,64}\\.wav");

    /**
     * Matches the whole name against AUDIO_PATTERN, so "audio/a.wav" passes while
     * "audio/sub/a.wav" and "x/audio/a.wav" fail, and also requires that the ".." search returns a
     * negative index.
     */
    public static boolean isValidAudioPath(String str) {
        RegexPattern regexPattern = AUDIO_PATTERN;
        return regexPattern.pattern.matcher(str).matches() && StringUtils.indexOf(str, "..", 0, 2) < 0;
    }

    /**
     * The "app" value written here is the one read compares against, so changing either string
     * makes every later backup fail with InvalidBackupException.
     */
    public static LinkedHashMap manifestToMap(ImportBatch importBatch) {
        Pair pair = new Pair("format", importBatch.format);
        Pair pair2 = new Pair("app", "carnet-vocal");
        Pair pair3 = new Pair("app_version", importBatch.appVersion);
        Pair pair4 = new Pair("exported_at", importBatch.exportedAt);
        return MapsKt.linkedMapOf(new Pair[]{pair, pair2, pair3, pair4});
    }

    public static LinkedHashMap markerToMap(Marker marker) {
        return MapsKt.linkedMapOf(new Pair[]{new Pair("id", marker.id), new Pair("at", marker.at), new Pair("kind", marker.kind.name()), new Pair("label", marker.label)});
    }

    public static LinkedHashMap noteToMap(RecordingMetadata downloadEntry) {
        return MapsKt.linkedMapOf(new Pair[]{new Pair("id", downloadEntry.id), new Pair("recorded_at", downloadEntry.recordedAt), new Pair("zone_id", downloadEntry.zoneId), new Pair("duration_ms", downloadEntry.durationMs), new Pair("audio_path", downloadEntry.audioPath), new Pair("transcript", downloadEntry.transcript), new Pair("transcript_original", downloadEntry.transcriptOriginal), new Pair("transcript_edited", downloadEntry.transcriptEdited), new Pair("status", downloadEntry.status.name()), new Pair("attempts", downloadEntry.attempts), new Pair("deleted_at", downloadEntry.deletedAt)});
    }

    /**
     * Entries may come in any order, and a later entry with the same JSON name replaces the
     * earlier result. Audio reaches entryHandler while the loop runs, so the handler may already
     * have consumed files before a missing or newer manifest throws at the end.
     */
    public static ImportBatch read(ArchiveSource source, ZoneId zoneId, EntryHandler entryHandler) throws IOException, ProcessingException {
        ZipInputStream zipInputStream = new ZipInputStream(source, Utf8Charsets.UTF_8);
        ZipEntry nextEntry = zipInputStream.getNextEntry();
        Map map = null;
        ArrayList notes = null;
        ArrayList markers = null;
        AppSettings settings = null;
        while (nextEntry != null) {
            String name = nextEntry.getName();
            if (!nextEntry.isDirectory()) {
                if (CloseableKt.areEqual(name, "manifest.json")) {
                    // Reads the rest of the current entry into memory before parsing, so the whole
                    // JSON text must fit in memory. Anything after the first JSON value apart from
                    // whitespace throws through parser.error.
                    String json = new String(ResultWrapper.readBytes(zipInputStream), Utf8Charsets.UTF_8);
                    JsonParser parser = new JsonParser(json);
                    Serializable value = parser.parseValue();
                    parser.skipWhitespace();
                    if (parser.position < json.length()) {
                        throw parser.error("caract\u00e8res en trop");
                    }
                    // Any top-level value that is not an object, for example an array, counts as
                    // an unreadable manifest.
                    map = value instanceof Map ? (Map) value : null;
                    if (map == null) {
                        throw new ProcessingException("Manifeste illisible.", null);
                    }
                } else if (CloseableKt.areEqual(name, "notes.json")) {
                    String json = new String(ResultWrapper.readBytes(zipInputStream), Utf8Charsets.UTF_8);
                    JsonParser parser = new JsonParser(json);
                    Serializable value = parser.parseValue();
                    parser.skipWhitespace();
                    if (parser.position < json.length()) {
                        throw parser.error("caract\u00e8res en trop");
                    }
                    // A notes.json whose top level is not an array yields an empty note list
                    // instead of an error.
                    List items = value instanceof List ? (List) value : null;
                    if (items == null) {
                        items = Empty.LIST;
                    }
                    notes = new ArrayList();
                    for (Object obj : items) {
                        Map fields = obj instanceof Map ? (Map) obj : null;
                        RecordingMetadata downloadEntry = null;
                        // A note is dropped without error when it is not an object, when its id is
                        // missing or blank, or when recorded_at is missing.
                        String id = fields != null ? JsonWriter.getString(fields, "id") : null;
                        if (id != null && StringUtils.isBlank(id)) {
                            id = null;
                        }
                        Long recordedAt = id != null ? JsonWriter.getLong(fields, "recorded_at") : null;
                        if (recordedAt != null) {
                            String zoneName = JsonWriter.getString(fields, "zone_id");
                            // The zone falls back to the caller's zoneId when "zone_id" is absent
                            // or ZoneId.of rejects it; for example "Mars/Base" throws, becomes a
                            // FailureResult, and the caller's zone is used.
                            ZoneId noteZone = zoneId;
                            if (zoneName != null) {
                                Object parsedZone;
                                try {
                                    parsedZone = ZoneId.of(zoneName);
                                } catch (Throwable e) {
                                    parsedZone = new FailureResult(e);
                                }
                                if (parsedZone instanceof FailureResult) {
                                    parsedZone = null;
                                }
                                if (parsedZone != null) {
                                    noteZone = (ZoneId) parsedZone;
                                }
                            }
                            // The status name must match an enum constant exactly, case included;
                            // a missing or unknown name becomes PENDING.
                            Object statusValue = fields.get("status");
                            String statusName = statusValue instanceof String ? (String) statusValue : null;
                            DownloadStatus status = null;
                            if (statusName != null) {
                                Iterator statuses = DownloadStatus.ENTRIES.iterator();
                                while (statuses.hasNext()) {
                                    DownloadStatus candidate = (DownloadStatus) statuses.next();
                                    if (CloseableKt.areEqual(candidate.name(), statusName)) {
                                        status = candidate;
                                        break;
                                    }
                                }
                            }
                            if (status == null) {
                                status = DownloadStatus.PENDING;
                            }
                            Long durationMs = JsonWriter.getLong(fields, "duration_ms");
                            String audioPath = JsonWriter.getString(fields, "audio_path");
                            String transcript = JsonWriter.getString(fields, "transcript");
                            String transcriptOriginal = JsonWriter.getString(fields, "transcript_original");
                            Boolean transcriptEdited = JsonWriter.getBoolean(fields, "transcript_edited");
                            Long attempts = JsonWriter.getLong(fields, "attempts");
                            // Missing duration, edit flag and attempts default to 0, false and 0.
                            // Attempts is narrowed with an int cast, so values beyond the int
                            // range wrap.
                            downloadEntry = new RecordingMetadata(id, recordedAt.longValue(), noteZone.getId(), durationMs != null ? durationMs.longValue() : 0L, audioPath, transcript, transcriptOriginal, transcriptEdited != null ? transcriptEdited.booleanValue() : false, status, attempts != null ? (int) attempts.longValue() : 0, JsonWriter.getLong(fields, "deleted_at"));
                        }
                        if (downloadEntry != null) {
                            notes.add(downloadEntry);
                        }
                    }
                } else if (CloseableKt.areEqual(name, "markers.json")) {
                    String json = new String(ResultWrapper.readBytes(zipInputStream), Utf8Charsets.UTF_8);
                    JsonParser parser = new JsonParser(json);
                    Serializable value = parser.parseValue();
                    parser.skipWhitespace();
                    if (parser.position < json.length()) {
                        throw parser.error("caract\u00e8res en trop");
                    }
                    List items = value instanceof List ? (List) value : null;
                    if (items == null) {
                        items = Empty.LIST;
                    }
                    markers = new ArrayList();
                    for (Object obj2 : items) {
                        Map fields = obj2 instanceof Map ? (Map) obj2 : null;
                        Marker marker = null;
                        // A marker is kept only when it has a non-blank id, an "at" time and a
                        // "kind" that names a MarkerKind constant exactly; a missing or non-string
                        // label becomes null.
                        String id = fields != null ? JsonWriter.getString(fields, "id") : null;
                        if (id != null && StringUtils.isBlank(id)) {
                            id = null;
                        }
                        Long at = id != null ? JsonWriter.getLong(fields, "at") : null;
                        if (at != null) {
                            String kindName = JsonWriter.getString(fields, "kind");
                            if (kindName != null) {
                                MarkerKind kind = null;
                                Iterator kinds = MarkerKind.ENTRIES.iterator();
                                while (kinds.hasNext()) {
                                    MarkerKind candidate = (MarkerKind) kinds.next();
                                    if (CloseableKt.areEqual(candidate.name(), kindName)) {
                                        kind = candidate;
                                        break;
                                    }
                                }
                                if (kind != null) {
                                    Object label = fields.get("label");
                                    marker = new Marker(id, at.longValue(), kind, label instanceof String ? (String) label : null);
                                }
                            }
                        }
                        if (marker != null) {
                            markers.add(marker);
                        }
                    }
                } else if (CloseableKt.areEqual(name, "settings.json")) {
                    String json = new String(ResultWrapper.readBytes(zipInputStream), Utf8Charsets.UTF_8);
                    JsonParser parser = new JsonParser(json);
                    Serializable value = parser.parseValue();
                    parser.skipWhitespace();
                    if (parser.position < json.length()) {
                        throw parser.error("caract\u00e8res en trop");
                    }
                    // A settings.json whose top level is not an object gives default AppSettings.
                    // Otherwise keep_audio defaults to true, whisper_tier to "base" and
                    // onboarding_done to false.
                    Map map4 = value instanceof Map ? (Map) value : null;
                    if (map4 == null) {
                        settings = new AppSettings();
                    } else {
                        Boolean keepAudio = JsonWriter.getBoolean(map4, "keep_audio");
                        boolean keepAudioValue = keepAudio != null ? keepAudio.booleanValue() : true;
                        String whisperTier = JsonWriter.getString(map4, "whisper_tier");
                        if (whisperTier == null) {
                            whisperTier = "base";
                        }
                        Long lastConsultationAt = JsonWriter.getLong(map4, "last_consultation_at");
                        Boolean onboardingDone = JsonWriter.getBoolean(map4, "onboarding_done");
                        settings = new AppSettings(keepAudioValue, whisperTier, lastConsultationAt, onboardingDone != null ? onboardingDone.booleanValue() : false);
                    }
                } else {
                    // Names that are not one of the four JSON files and fail isValidAudioPath are
                    // skipped silently. The handler reads the current entry through an EntryStream
                    // wrapped around the shared ZIP stream.
                    if (isValidAudioPath(name)) {
                        entryHandler.handle(name, new EntryStream(zipInputStream));
                    }
                }
            }
            // Closing the entry skips whatever the parser or handler left unread, so the next
            // getNextEntry starts at the following entry.
            zipInputStream.closeEntry();
            nextEntry = zipInputStream.getNextEntry();
        }
        if (map == null) {
            throw new InvalidBackupException();
        }
        // The manifest is checked only after all entries are read: a missing manifest, a wrong app
        // value or a missing format each throw InvalidBackupException.
        if (!CloseableKt.areEqual(JsonWriter.getString(map, "app"), "carnet-vocal")) {
            throw new InvalidBackupException();
        }
        Long formatValue = JsonWriter.getLong(map, "format");
        // The format is narrowed with an int cast before the version check, so very large longs
        // wrap before they are compared.
        Integer format = formatValue != null ? Integer.valueOf((int) formatValue.longValue()) : null;
        if (format == null) {
            throw new InvalidBackupException();
        }
        int formatVersion = format.intValue();
        // Only formats up to 1 are accepted; a manifest with format 2 gets
        // UnsupportedBackupFormatException carrying that number.
        if (formatVersion > 1) {
            throw new UnsupportedBackupFormatException("Sauvegarde au format " + formatVersion + ", plus r\u00e9cent que celui de cette application.", null);
        }
        Long exportedAt = JsonWriter.getLong(map, "exported_at");
        // JSON files missing from the archive become empty lists, default settings and an export
        // time of 0.
        return new ImportBatch(notes == null ? Empty.LIST : notes, markers == null ? Empty.LIST : markers, settings == null ? new AppSettings() : settings, exportedAt != null ? exportedAt.longValue() : 0L, JsonWriter.getString(map, "app_version"), formatVersion);
    }

    public static LinkedHashMap settingsToMap(AppSettings settings) {
        return MapsKt.linkedMapOf(new Pair[]{new Pair("keep_audio", settings.keepAudio), new Pair("whisper_tier", settings.whisperTier), new Pair("last_consultation_at", settings.lastConsultationAt), new Pair("onboarding_done", settings.onboardingDone)});
    }

    /**
     * The entry order (manifest, notes, markers, settings, audio) is the layout read expects.
     * Every byte of audio copied is reported to progressListener.
     */
    public static void write(OutputSink outputSink, ImportBatch importBatch, Downloader downloader, ProgressListener progressListener) throws IOException {
        List list = importBatch.notes;
        ZipOutputStream zipOutputStream = new ZipOutputStream(outputSink, Utf8Charsets.UTF_8);
        try {
            // Level 1 chooses the fastest deflate setting.
            zipOutputStream.setLevel(1);
            StringBuilder manifestJson = new StringBuilder();
            JsonWriter.write(manifestJson, manifestToMap(importBatch));
            writeEntry(zipOutputStream, "manifest.json", manifestJson.toString());
            ArrayList arrayList = new ArrayList(CoreUtils.collectionSizeOrDefault(list, 10));
            Iterator it = list.iterator();
            while (it.hasNext()) {
                arrayList.add(noteToMap((RecordingMetadata) it.next()));
            }
            StringBuilder notesJson = new StringBuilder();
            JsonWriter.write(notesJson, arrayList);
            writeEntry(zipOutputStream, "notes.json", notesJson.toString());
            Iterable iterable = importBatch.markers;
            ArrayList arrayList2 = new ArrayList(CoreUtils.collectionSizeOrDefault(iterable, 10));
            Iterator it2 = iterable.iterator();
            while (it2.hasNext()) {
                arrayList2.add(markerToMap((Marker) it2.next()));
            }
            StringBuilder markersJson = new StringBuilder();
            JsonWriter.write(markersJson, arrayList2);
            writeEntry(zipOutputStream, "markers.json", markersJson.toString());
            StringBuilder settingsJson = new StringBuilder();
            JsonWriter.write(settingsJson, settingsToMap(importBatch.settings));
            writeEntry(zipOutputStream, "settings.json", settingsJson.toString());
            // One 64 KiB buffer is reused for every audio copy.
            byte[] buffer = new byte[65536];
            for (RecordingMetadata downloadEntry : (List<RecordingMetadata>) list) {
                String audioPath = downloadEntry.audioPath;
                // Notes without a valid audio path, or whose downloader returns null, are still
                // listed in notes.json but get no audio entry. Two notes with the same path make
                // putNextEntry throw ZipException for the duplicate name.
                if (audioPath != null && isValidAudioPath(audioPath)) {
                    InputStream inputStream = (InputStream) downloader.open(downloadEntry);
                    if (inputStream != null) {
                        try {
                            zipOutputStream.putNextEntry(new ZipEntry(audioPath));
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                zipOutputStream.write(buffer, 0, read);
                                // Progress counts bytes per chunk read; a 150000-byte file reports
                                // 65536, 65536 and 18928.
                                progressListener.onProgress((long) read);
                            }
                            zipOutputStream.closeEntry();
                        } catch (Throwable e) {
                            // closeFinally closes the audio stream without hiding the original
                            // error, which is then rethrown.
                            CloseableKt.closeFinally(inputStream, e);
                            throw e;
                        }
                        inputStream.close();
                    }
                }
            }
        } catch (Throwable e) {
            // On any failure the ZIP stream is closed and the error rethrown; on success the close
            // at the end writes the central directory.
            CloseableKt.closeFinally(zipOutputStream, e);
            throw e;
        }
        zipOutputStream.close();
    }

    /**
     * Writes content as one UTF-8 entry; each call opens and closes its own entry, so calls must
     * not overlap with an open audio entry.
     */
    public static final void writeEntry(ZipOutputStream zipOutputStream, String name, String content) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(name));
        byte[] bytes = content.getBytes(Utf8Charsets.UTF_8);
        zipOutputStream.write(bytes);
        zipOutputStream.closeEntry();
    }
}
