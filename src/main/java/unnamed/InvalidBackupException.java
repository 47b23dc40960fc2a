package unnamed;

/** The file is no Carnet vocal backup, or an incomplete one. */
public final class InvalidBackupException extends ProcessingException {
    public InvalidBackupException() {
        super("Ce fichier n'est pas une sauvegarde de Carnet vocal, ou il est incomplet.", null);
    }
}
