package fr.dorlaren.carnetvocal.stubs;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the system print service behind android.print.PrintManager (Robolectric has
 * none), as a Robolectric shadow: print() records the job name, adapter and attributes it is given
 * and starts nothing. Tests enable it with {@code @Config(shadows = PrintManagerStub.class)}.
 */
@Implements(PrintManager.class)
public class PrintManagerStub {
    public static String lastJobName;
    public static PrintDocumentAdapter lastAdapter;
    public static PrintAttributes lastAttributes;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        lastJobName = printJobName;
        lastAdapter = documentAdapter;
        lastAttributes = attributes;
        return null;
    }
}
