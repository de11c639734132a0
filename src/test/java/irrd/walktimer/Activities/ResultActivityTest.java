/*
 * Robolectric tests for the results screen reached by loading a saved walk. Each test first saves
 * a synthetic walk through MainActivity, then load() reads a raw or results file with
 * MainFunctionTask, as the Load menu does, and builds ResultActivity from the intent that task
 * started. They check the table and graphs, page flinging, the PDF export's conditions of every
 * page seen and a purchase, writing and regenerating the PDF, a comma-decimal locale, and
 * exporting after the output folders are gone. AsyncTasks run inline, and IabHelper's paid flag is
 * reset after each test so one test's purchase does not reach the next.
 */
package irrd.walktimer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jjoe64.graphview.GraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;

import irrd.walktimer.Data.ResultData;
import irrd.walktimer.Functions.MainFunctionTask;
import irrd.walktimer.R;
import irrd.walktimer.SyntheticWalk;
import irrd.walktimer.Util.IabHelper;
import irrd.walktimer.WalkDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {
    private MainActivity main;

    @Before
    public void saveAWalk() {
        // AsyncTask work runs at once on the calling thread, so analysis and loading finish
        // synchronously apart from what they post to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Leaves the saved raw and results files that load() picks up, and fills ResultData.
        new SyntheticWalk(0, 12).analyse(main, 6);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unpaid() {
        // The paid flag is static; clearing it keeps a paid test from making a later test's
        // purchase succeed.
        IabHelper.setPaidForTesting(false);
    }

    /** Loads a saved file as the main screen's Load does, and opens the results it leads to. */
    private ResultActivity load(String folder) {
        // Takes the folder's first saved file; idling delivers the task's result, which starts
        // ResultActivity.
        new MainFunctionTask(main).execute(WalkDriver.saved(main, folder)[0].getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // setup() runs the new screen's create, start and resume with that intent.
        return Robolectric.buildActivity(ResultActivity.class, opened).setup().get();
    }

    private static String value(ResultActivity result, int row) {
        TableRow tableRow = result.findViewById(row);
        // Each table row holds a label and, as its second child, the value.
        return ((TextView) tableRow.getChildAt(1)).getText().toString();
    }

    private static boolean hasGraph(ResultActivity result, int layout) {
        LinearLayout graph = result.findViewById(layout);
        // A filled graph layout holds exactly one GraphView; no child or extra children fail the
        // check.
        return graph.getChildCount() == 1 && graph.getChildAt(0) instanceof GraphView;
    }

    private static void fling(ResultActivity result, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Calls onFling directly with a down at fromX and an up at toX 100 ms later; 300 to 50 is
        // a leftward fling that shows the next page, and 50 to 300 goes back.
        result.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0),
                MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0), 2000, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void seeEveryPage(ResultActivity result) {
        // Four forward flings visit every page, which the PDF button requires before anything
        // else.
        for (int i = 0; i < 4; i++) {
            fling(result, 300, 50);
        }
    }

    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static File pdf(ResultActivity result) {
        File[] pdfs = WalkDriver.saved(result, "PDFREPORTS");
        return pdfs.length == 0 ? null : pdfs[0];
    }

    private static void waitForPdf(ResultActivity result) throws InterruptedException {
        // Polls for up to 500 × 20 ms = 10 s until the alert mentions PDFs left or no dialog is
        // shown; sleeping gives work outside the main looper real time, and idling delivers what
        // it posts.
        for (int i = 0; i < 500 && shadowOf(ShadowAlertDialog.getLatestAlertDialog()) != null && !lastAlert().contains("PDFs left"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadedRawFileFillsTableAndGraphs() {
        ResultActivity result = load("RAWDATA");
        assertTrue(ResultData.steps[0] > 0);
        // The steps row shows steps[0] as a float string, for example 14 as "14.0".
        assertEquals(String.valueOf((float) ResultData.steps[0]), value(result, R.id.r3));
        assertTrue(hasGraph(result, R.id.graph_1));
        assertTrue(hasGraph(result, R.id.graph_2));
        assertTrue(hasGraph(result, R.id.graph_3));

        ViewFlipper pages = result.findViewById(R.id.result);
        fling(result, 300, 50);
        // A leftward fling moves from page 0 to 1 and a rightward one back to 0.
        assertEquals(1, pages.getDisplayedChild());
        fling(result, 50, 300);
        assertEquals(0, pages.getDisplayedChild());
    }

    @Test
    public void loadedResultsFileFillsTable() {
        int steps = ResultData.steps[0];
        // Zeroed so the value in the table can only come from the results file just read.
        ResultData.steps[0] = 0;
        ResultActivity result = load("TESTDATA");
        assertEquals(String.valueOf((float) steps), value(result, R.id.r3));
        assertTrue(hasGraph(result, R.id.graph_1));
    }

    @Test
    public void pdfNeedsEveryPageSeenAndAPurchase() {
        ResultActivity result = load("RAWDATA");
        result.findViewById(R.id.view_PDF).performClick();
        // Before every page has been seen the export only shows the swipe message.
        assertEquals("Error: " + result.getString(R.string.swipe), lastAlert());

        seeEveryPage(result);
        result.findViewById(R.id.view_PDF).performClick();
        // With every page seen but no purchase, the purchase error is shown and no PDF is written.
        assertTrue(lastAlert(), lastAlert().startsWith("Error: Error purchasing"));
        assertNull(pdf(result));
    }

    @Test
    public void paidPdfIsWrittenOpenedAndRegenerated() throws Exception {
        ResultActivity result = load("RAWDATA");
        // A viewer activity that accepts file-scheme PDFs lets the view intent resolve, so the
        // export can offer the file.
        ComponentName viewer = new ComponentName("org.example.viewer", "Viewer");
        shadowOf(result.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addDataType("application/pdf");
        pdfs.addDataScheme("file");
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(result.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
        IabHelper.setPaidForTesting(true);

        seeEveryPage(result);
        result.findViewById(R.id.view_PDF).performClick();
        waitForPdf(result);
        File pdf = pdf(result);
        assertNotNull(pdf);
        assertTrue(pdf.length() > 10000);
        // The count stored under "pdf" drops to 9 with the export, and the file is offered through
        // a chooser.
        assertEquals("You have 9 PDFs left", lastAlert());
        assertEquals(9, PreferenceManager.getDefaultSharedPreferences(result).getInt("pdf", -1));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(result).getNextStartedActivity().getAction());

        assertTrue(pdf.delete());
        // Regenerating rewrites the deleted file without using up another PDF and without opening
        // a viewer.
        result.findViewById(R.id.regenerate_PDF).performClick();
        // Same 10 s poll as waitForPdf, ending once the file exists again.
        for (int i = 0; i < 500 && !pdf.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pdf.exists());
        assertEquals(9, PreferenceManager.getDefaultSharedPreferences(result).getInt("pdf", -1));
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void commaDecimalLocaleStillDrawsTheGraphs() {
        Locale locale = Locale.getDefault();
        // German formatting writes decimals with a comma; the graphs must still be drawn.
        Locale.setDefault(Locale.GERMANY);
        try {
            ResultActivity result = load("RAWDATA");
            assertTrue(hasGraph(result, R.id.graph_1));
            assertTrue(hasGraph(result, R.id.graph_3));
        } finally {
            // The default locale is global to the JVM, so it is restored even when an assertion
            // fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void firstExportMakesItsFoldersAndLeavesOutALogoThatIsGone() throws Exception {
        ResultActivity result = load("RAWDATA");
        try (Stream<Path> files = Files.walk(new File(result.getExternalFilesDir(null), "WalkTimer").toPath())) {
            // Deletes the whole WalkTimer tree deepest paths first, since a directory can only be
            // deleted once empty; the export must then create its folders again.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        PreferenceManager.getDefaultSharedPreferences(result).edit()
                .putString("pdfImagePath", new File(result.getExternalFilesDir(null), "deleted-logo.png").getPath()).commit();
        IabHelper.setPaidForTesting(true);

        seeEveryPage(result);
        result.findViewById(R.id.view_PDF).performClick();
        waitForPdf(result);
        assertNotNull(pdf(result));
    }
}
