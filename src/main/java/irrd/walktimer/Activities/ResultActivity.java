/*
 * Shows the results of a walk test on the pages of a view flipper that the user moves through by
 * swiping sideways: a table of values taken from ResultData, a cadence-over-time graph with red
 * vertical markers, and raw and filtered signal graphs for two beacons. It exports those pages as
 * an A4 PDF built with iText, adding an optional logo, a contact header, footer text, page numbers
 * and notes, and then opens or shares the file through an intent. Export needs every flipper page
 * to have been shown, and it spends one credit from the "pdf" count kept in the default
 * SharedPreferences. When no credits are left, an in-app purchase of the "pdf" item is launched;
 * it is consumed and then grants PDF_PACKAGE credits. loadData fills pdfFile, the credit count and
 * the header fields, so it runs before any of them is read.
 */
package irrd.walktimer.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import irrd.walktimer.Data.ResultData;
import irrd.walktimer.R;
import irrd.walktimer.Util.IabBroadcastReceiver;
import irrd.walktimer.Util.IabHelper;
import irrd.walktimer.Util.IabResult;
import irrd.walktimer.Util.Inventory;
import irrd.walktimer.Util.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own gesture listener and touch listener, so swipes can be detected over child views
 * that would otherwise take the touches. It also listens for billing broadcasts, so a change to
 * the purchase inventory triggers a fresh query.
 */
public class ResultActivity extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener, GestureDetector.OnDoubleTapListener, IabBroadcastReceiver.IabBroadcastListener
{
    private String TAG = "Walk Timer";
    /**
     * A swipe counts only when both limits are exceeded: the horizontal distance in pixels between
     * the down and up events, and the horizontal fling velocity in pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 190;
    private static final int SWIPE_THRESHOLD_VELOCITY = 800;
    private ViewFlipper viewFlipper;
    GraphView gv1;
    /**
     * One flag per flipper page, indexed by the displayed child. Index 0 starts at 1 because that
     * page is shown first. allPagesViewed needs all five entries to be 1 before any export is
     * allowed.
     */
    int[] pageViews = { 1, 0, 0, 0, 0};
    /**
     * Chooses what openPDF does: 1 starts a view intent, 2 starts a send intent, and 0 opens
     * nothing.
     */
    private int pdfAction = 0;
    /**
     * These fields are filled from preferences by loadData. MyFooter and createDocument read them
     * while the PDF is written.
     */
    private String name = "", orgName = "", email = "", phoneNumber = "", footerText = "", notes = "";
    private boolean pageNumbers;
    /**
     * Export credits left. loadData reads it from the "pdf" preference key, and saveData
     * overwrites it.
     */
    private int numberOfPDF;
    /**
     * Rebuilt by loadData from fileName. If this file exists, the view and share buttons open it
     * without spending a credit.
     */
    private File pdfFile;
    private String fileName;
    /**
     * Path of the logo image. An empty path means the PDF gets no logo.
     */
    private String imageFilePath;
    /**
     * infoEntered is true when any contact field is non-empty, and it changes the logo position,
     * the header and the top margin. regenerate is set only by the regenerate button, and it stops
     * generatePDF from spending a credit and opening the file.
     */
    private boolean infoEntered, regenerate;

    Button pdfRegenerate;

    IabBroadcastReceiver mBroadcastReceiver;
    private static final String SKU_PDF = "pdf";
    IabHelper mHelper;
    /**
     * The credit count that a consumed purchase writes into preferences. The count is replaced,
     * not added to.
     */
    private final int PDF_PACKAGE = 10;
    /**
     * Random string sent with the last purchase flow and compared by verifyDeveloperPayload. It
     * stays null until a purchase is launched in this activity, and String.equals(null) is false,
     * so until then no purchase passes verification.
     */
    String payload;

    GestureDetector gestureDetector;
    /**
     * Gets this activity as its touch listener because the scroll view takes touch events for
     * itself. onTouch passes those events on to the gesture detector.
     */
    ScrollView scrollView_1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        infoEntered = false;
        regenerate = false;

        loadData();

        viewFlipper = findViewById(R.id.result);
        // Because the activity also implements OnDoubleTapListener, this constructor registers it
        // for double-tap callbacks as well.
        gestureDetector = new GestureDetector(this);

        scrollView_1 = findViewById(R.id.scrollView_1);
        scrollView_1.setOnTouchListener(this);

        initializeTable_1();

        initializeGraph_1();
        // Runs after the cadence graph and before the two beacon graphs, so those graphs read the
        // ResultData beacon arrays after this call has been applied to them.
        ResultData.calibrateBeacData();
        initializeGraph_2();
        initializeGraph_3();

        Button pdfView = findViewById(R.id.view_PDF);
        Button pdfShare = findViewById(R.id.share_PDF);
        pdfRegenerate = findViewById(R.id.regenerate_PDF);

        String base64EncodedPublicKey = getString(R.string.base_64_encoded_public_key);

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        // Setup finishes asynchronously. The receiver is registered and the inventory queried only
        // when setup succeeds, so onDestroy unregisters only a receiver that exists.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess())
                {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // onDestroy sets mHelper to null, so a setup that finishes after the activity is
                // gone stops here.
                if (mHelper == null)
                {
                    return;
                }

                mBroadcastReceiver = new IabBroadcastReceiver(ResultActivity.this);
                // Purchase updates from the store arrive as this broadcast. receivedBroadcast then
                // queries the inventory again.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                ResultActivity.this.registerReceiver(mBroadcastReceiver, broadcastFilter);

                Log.d(TAG, "Setup successful. Querying inventory.");
                try
                {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });

        // The regenerate button stays hidden until a PDF exists. openPDF makes it visible.
        if (!pdfFile.exists())
        {
            pdfRegenerate.setVisibility(View.INVISIBLE);
        }

        // Chooses in order: open an existing file for free; generate if credits remain and all
        // pages were seen; buy if there are no credits; otherwise ask for swipes. For example,
        // with numberOfPDF = 3, no file and every page seen, generatePDF runs and saveData(2)
        // follows.
        pdfView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                regenerate = false;
                // Reloads preferences so the file name, the credits and the header fields match
                // their current stored values.
                loadData();
                pdfAction = 1;
                Log.d(TAG, fileName);

                if (pdfFile.exists())
                {
                    openPDF();
                }
                else if (numberOfPDF > 0 && allPagesViewed())
                {
                    generatePDF();
                }
                else if (numberOfPDF == 0 && allPagesViewed())
                {
                    // A fresh payload is made for each purchase, and mPurchaseFinishedListener
                    // checks the returned purchase against it.
                    payload = getPayload();

                    try
                    {
                        // Request code 10001 comes back through onActivityResult, which hands it
                        // to the helper. A successful purchase then moves on to consumption and
                        // provisioning.
                        mHelper.launchPurchaseFlow(ResultActivity.this, SKU_PDF, 10001, mPurchaseFinishedListener, payload);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                else
                {
                    complain(getString(R.string.swipe));
                }
            }
        });

        // Uses the same decision chain as the view button, but with pdfAction 2, so the file goes
        // to a send chooser.
        pdfShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                regenerate = false;
                loadData();
                pdfAction = 2;

                if (pdfFile.exists())
                {
                    openPDF();
                }
                else if (numberOfPDF > 0 && allPagesViewed())
                {
                    generatePDF();
                }
                else if (numberOfPDF == 0 && allPagesViewed())
                {
                    payload = getPayload();

                    try
                    {
                        mHelper.launchPurchaseFlow(ResultActivity.this, SKU_PDF, 10001, mPurchaseFinishedListener, payload);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                else
                {
                    complain(getString(R.string.swipe));
                }
            }
        });

        // Does not call loadData or check credits. It rewrites pdfFile using the values from the
        // last loadData, and with regenerate set no credit is spent and the file is not reopened.
        pdfRegenerate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                regenerate = true;

                if (allPagesViewed())
                {
                    generatePDF();
                }
                else
                {
                    complain(getString(R.string.swipe));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results for request code 10001 are taken by the helper. Any other result goes to
        // the default handling.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    boolean verifyDeveloperPayload(Purchase p)
    {
        String payloadTemp = p.getDeveloperPayload();
        // Compares the payload the purchase carries with the one this activity sent. It is used
        // both after a purchase and during inventory queries.
        return payloadTemp.equals(payload);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mBroadcastReceiver != null)
        {
            // Non-null only if billing setup succeeded and registered it.
            unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");

        if (mHelper != null)
        {
            // Setting mHelper to null afterwards makes each pending billing callback return at its
            // null check.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
        return gestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // A left swipe moves forward. For example, a down event at x = 600 and an up event at x =
        // 350 give 250 > 190; with a velocity of -1200 (abs 1200 > 800), the next page is shown.
        // ViewFlipper wraps from the last page back to the first.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
            //Increment to next page
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_right);
            viewFlipper.setOutAnimation(this, R.anim.slider_out_to_left);
            viewFlipper.showNext();
            viewFlipper.getCurrentView();
            viewFlipper.getCurrentView();
            // Records that the new page was seen, for allPagesViewed.
            pageViews[viewFlipper.getDisplayedChild()] = 1;
        }
        else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
            //Decrement to previous page
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
            viewFlipper.showPrevious();
            // A right swipe moves back. The page it lands on is marked as seen too.
            pageViews[viewFlipper.getDisplayedChild()] = 1;
        }
        // Returning false leaves the event free for other handlers.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Child views get the event first, then it also goes to the gesture detector, so swipes
        // over tables and graphs still turn pages. The detector's result becomes the return value.
        super.dispatchTouchEvent(ev);
        return onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns false so the scroll view still scrolls after the detector has seen the event.
        onTouchEvent(event);
        return false;
    }

    /**
     * Values in (-0.005, 0] come back as their absolute value, which turns -0.0 into 0.0. For
     * example, -0.004 becomes 0.004, which prints as "0.00" instead of "-0.00" at two decimals.
     * All other values are returned unchanged.
     */
    public static float makePositiveZero (float data)
    {
        //return absolute value of the parameter if the number is zero positive or a very small negative value
        if(data == 0 || (data < 0 && data > -0.005))
        {
            return Math.abs(data);
        }

        else
        {
            return data;
        }
    }

    /**
     * Measures the view with no size limits, then forces its layout to 1000 x 2000 px whatever the
     * measured size. The drawing cache is copied before the cache is disabled, because disabling
     * it releases the cache bitmap.
     */
    public static Bitmap getBitmapFromView(View v)
    {
        v.setDrawingCacheEnabled(true);
        //Pre-measure the view so that height and width don't be wrong
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //Assign a size and position to the view and all of its descendants
        v.layout(0, 0, 1000, 2000);

        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        return b;
    }

    /**
     * Only max is added to the given row, as a bold, centred cell with 5 px padding and the
     * avg/max/min cell background. The row also gets lp as its layout parameters.
     */
    private void createColumns(TableRow.LayoutParams lp, TableLayout tb, TableRow row, String avg, String max, String min, String test)
    {
        TextView AVG = new TextView(this);
        TextView MAX = new TextView(this);
        TextView MIN = new TextView(this);
        TextView TEST= new TextView(this);

        row.setLayoutParams(lp);

        MAX.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
        MAX.setPadding(5, 5, 5, 5);
        MAX.setTypeface(null, Typeface.BOLD);
        MAX.setGravity(Gravity.CENTER_HORIZONTAL);

        AVG.setText(String.valueOf(avg));
        MAX.setText(String.valueOf(max));
        MIN.setText(String.valueOf(min));
        TEST.setText(String.valueOf(test));


        row.addView(MAX);
    }


    /**
     * Fills the rows from the layout (r3 to r11 and r13 to r16) with the value at index 1 of each
     * AvgMaxMin array. Any exception, such as a missing array, is logged, and rows filled before
     * it stay filled.
     */
    private void initializeTable_1()
    {
        TableLayout table_1 = findViewById(R.id.table_1);

        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView AVG = new TextView(this);
        TextView MAX = new TextView(this);
        TextView MIN = new TextView(this);
        TextView TEST = new TextView(this);
        TextView TITLE = new TextView(this);

        TableRow row3  = findViewById(R.id.r3);
        TableRow row4  = findViewById(R.id.r4);
        TableRow row5  = findViewById(R.id.r5);
        TableRow row6  = findViewById(R.id.r6);
        TableRow row7  = findViewById(R.id.r7);
        TableRow row8  = findViewById(R.id.r8);
        TableRow row9  = findViewById(R.id.r9);
        TableRow row10 = findViewById(R.id.r10);
        TableRow row11 = findViewById(R.id.r11);
        TableRow row13 = findViewById(R.id.r13);
        TableRow row14 = findViewById(R.id.r14);
        TableRow row15 = findViewById(R.id.r15);
        TableRow row16 = findViewById(R.id.r16);

        try
        {
            createColumns(lp, table_1, row3, String.valueOf(ResultData.stepsAvgMaxMin[0]), String.valueOf(ResultData.stepsAvgMaxMin[1]), String.valueOf(ResultData.stepsAvgMaxMin[2]), String.valueOf(ResultData.steps[0]));
            createColumns(lp, table_1, row4, String.valueOf(ResultData.speedAvgMaxMin[0]), String.valueOf(ResultData.speedAvgMaxMin[1]), String.valueOf(ResultData.speedAvgMaxMin[2]), String.valueOf(ResultData.speed[0]));
            createColumns(lp, table_1, row5, String.valueOf(ResultData.stepLengthAvgMaxMin[0]), String.valueOf(ResultData.stepLengthAvgMaxMin[1]), String.valueOf(ResultData.stepLengthAvgMaxMin[2]), String.valueOf(ResultData.stepLength[0]));
            createColumns(lp, table_1, row6, String.valueOf(ResultData.cadenceAvgMaxMin[0]), String.valueOf(ResultData.cadenceAvgMaxMin[1]), String.valueOf(ResultData.cadenceAvgMaxMin[2]), String.valueOf(ResultData.cadence[0]));
            createColumns(lp, table_1, row7, String.valueOf(ResultData.maxMLAvgMaxMin[0]), String.valueOf(ResultData.maxMLAvgMaxMin[1]), String.valueOf(ResultData.maxMLAvgMaxMin[2]), String.valueOf(ResultData.maxML[0]));
            createColumns(lp, table_1, row8, String.valueOf(ResultData.leftAvgAvgMaxMin[0]), String.valueOf(ResultData.leftAvgAvgMaxMin[1]), String.valueOf(ResultData.leftAvgAvgMaxMin[2]), String.valueOf(ResultData.leftAvg[0]));
            createColumns(lp, table_1, row9, String.valueOf(ResultData.rightAvgAvgMaxMin[0]), String.valueOf(ResultData.rightAvgAvgMaxMin[1]), String.valueOf(ResultData.rightAvgAvgMaxMin[2]), String.valueOf(ResultData.rightAvg[0]));
            createColumns(lp, table_1, row10, String.valueOf(ResultData.maxAPAvgMaxMin[0]), String.valueOf(ResultData.maxAPAvgMaxMin[1]), String.valueOf(ResultData.maxAPAvgMaxMin[2]), String.valueOf(ResultData.maxAP[0]));
            createColumns(lp, table_1, row11, String.valueOf(ResultData.apAvgAvgMaxMin[0]), String.valueOf(ResultData.apAvgAvgMaxMin[1]), String.valueOf(ResultData.apAvgAvgMaxMin[2]), String.valueOf(ResultData.apAvgAvgMaxMin[0]));
            createColumns(lp, table_1, row13, String.valueOf(ResultData.avgTiltAvgMaxMin[0]), String.valueOf(ResultData.avgTiltAvgMaxMin[1]), String.valueOf(ResultData.avgTiltAvgMaxMin[2]), String.valueOf(ResultData.avgTilt[0]));
            createColumns(lp, table_1, row14, String.valueOf(ResultData.avgRotationAvgMaxMin[0]), String.valueOf(ResultData.avgRotationAvgMaxMin[1]), String.valueOf(ResultData.avgRotationAvgMaxMin[2]), String.valueOf(ResultData.avgRotation[0]));
            createColumns(lp, table_1, row15, String.valueOf(ResultData.avgObliquityAvgMaxMin[0]), String.valueOf(ResultData.avgObliquityAvgMaxMin[1]), String.valueOf(ResultData.avgObliquityAvgMaxMin[2]), String.valueOf(ResultData.avgObliquity[0]));
            createColumns(lp, table_1, row16, String.valueOf(ResultData.avgAsymmetryAvgMaxMin[0]), String.valueOf(ResultData.avgAsymmetryAvgMaxMin[1]), String.valueOf(ResultData.avgAsymmetryAvgMaxMin[2]), String.valueOf(ResultData.avgAsymmetry[0]));
        }

        catch(Exception e)
        {
            Log.e("Error", "Create result table failed", e);
        }
    }

    /**
     * Returns the view's own drawing-cache bitmap without copying it, and leaves the cache
     * enabled.
     */
    protected Bitmap ConvertToBitmap(LinearLayout layout)
    {
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap map = layout.getDrawingCache();
        return map;
    }

    /**
     * Plots cadenceCount - 1 samples, leaving out the last one. For example, cadenceCount = 5
     * plots indices 0 to 3. A count of 1 gives an empty series.
     */
    private void initializeGraph_1()
    {
        if (ResultData.cadenceCount > 0)
        {
            GraphView.GraphViewData gData[] = new GraphView.GraphViewData[ResultData.cadenceCount-1];

            int dimensions[] = {ResultData.cadenceCount-1, 2};

            // Each row holds one (x, y) pair, so sorting moves x and y together.
            float[][] points = new float[dimensions[0]][dimensions[1]];

            for(int i = 0 ; i < ResultData.cadenceCount-1; i++)
            {
                points[i][0] = ResultData.timeCadenceX[i];
                points[i][1] = ResultData.timeCadenceY[i];
            }

            // Sorts the points by x (time) so the line series runs in increasing time order.
            Arrays.sort(points, new Comparator<float[]>()
            {
                @Override
                public int compare(final float[] entry1, final float[] entry2)
                {
                    return Float.compare(entry1[0],entry2[0]);
                }
            });

            for(int i = 0; i < ResultData.cadenceCount-1; i++)
            {
                // Rounds to one decimal place. Locale.US keeps '.' as the decimal separator so
                // parseFloat accepts the text. For example, 12.345 becomes "12.3", which becomes
                // 12.3f.
                gData[i] = new GraphView.GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", points[i][0])), Float.parseFloat(String.format(Locale.US, "%.1f", (points[i][1]))));
            }

            GraphView graphView = new LineGraphView(this, "");

            graphView.setCustomLabelFormatter(new CustomLabelFormatter()
            {
                @Override
                public String formatLabel(double value, boolean isValueX)
                {
                    // Uses the default locale because the text is only shown on screen and is not
                    // parsed again.
                    String valueFormatted = "" + (String.format("%.1f", value));
                    return valueFormatted;
                }
            });

            graphView.addSeries(new GraphViewSeries(gData));

            // Adds count - 1 red, 3-wide series. Each has two points at the same walkway end time,
            // with y taken from maxMinCadence[1] and [0], so each series draws as a vertical line.
            for(int i = 0; i < (ResultData.count - 1); i++)
            {
                GraphView.GraphViewData gD[] = new GraphView.GraphViewData[]
                {
                    new GraphView.GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.walkwayEndTime[i])), Float.parseFloat(String.format(Locale.US, "%.1f",(ResultData.maxMinCadence[1])))),
                    new GraphView.GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.walkwayEndTime[i])), Float.parseFloat(String.format(Locale.US, "%.1f",(ResultData.maxMinCadence[0]))))
                };

                GraphViewSeries graphViewSeries = new GraphViewSeries("", new GraphViewSeries.GraphViewSeriesStyle(Color.RED, 3), gD);

                graphView.addSeries(graphViewSeries);
            }

            graphView.setScrollable(true);
            graphView.setScalable(true);
            graphView.getGraphViewStyle().setNumHorizontalLabels(10);
            graphView.getGraphViewStyle().setNumVerticalLabels(9);
            graphView.getGraphViewStyle().setGridColor(Color.LTGRAY);

            gv1 = graphView;
            LinearLayout layout = findViewById(R.id.graph_1);
            layout.addView(graphView);
        }
    }

    private void initializeGraph_2()
    {
        // Both beacon series share the time values in beaconSystemTime, one point per index up to
        // beaconCount.
        if (ResultData.beaconCount > 0)
        {
            GraphView.GraphViewData[] firstBeaconData = new GraphView.GraphViewData[ResultData.beaconCount];
            GraphView.GraphViewData[] secondBeaconData = new GraphView.GraphViewData[ResultData.beaconCount];

            for (int i = 0; i < ResultData.beaconCount; i++)
            {
                // The signal values are integers, so formatting them with %d and parsing them back
                // leaves them unchanged. Only the time is rounded to one decimal place.
                firstBeaconData[i] = new GraphView.GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.beaconSystemTime[i])), Integer.parseInt(String.format("%d", ResultData.firstBeaconmRssi[i])));
                secondBeaconData[i] = new GraphView.GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.beaconSystemTime[i])), Integer.parseInt(String.format("%d", ResultData.secondBeaconmRssi[i])));
            }

            GraphView graphView = new LineGraphView(this, "");

            graphView.setCustomLabelFormatter(new CustomLabelFormatter()
            {
                @Override
                public String formatLabel(double value, boolean isValueX)
                {
                    String valueFormatted = "" + (String.format("%.1f", value));
                    return valueFormatted;
                }
            });

            GraphViewSeries firstBeaconSignal = new GraphViewSeries(firstBeaconData);
            GraphViewSeries secondBeaconSignal = new GraphViewSeries(secondBeaconData);


            graphView.addSeries(firstBeaconSignal);
            graphView.addSeries(secondBeaconSignal);

            graphView.setScrollable(true);
            graphView.setScalable(true);
            graphView.getGraphViewStyle().setNumHorizontalLabels(10);
            graphView.getGraphViewStyle().setNumVerticalLabels(9);
            graphView.getGraphViewStyle().setGridColor(Color.LTGRAY);

            LinearLayout layout = findViewById(R.id.graph_2);
            layout.addView(graphView);
        }
    }

    /**
     * Builds the same kind of graph as initializeGraph_2, but with the filtered signal arrays,
     * whose values are rounded to one decimal place.
     */
    private void initializeGraph_3()
    {
        if (ResultData.beaconCount > 0)
        {
            GraphView.GraphViewData[] filtFirstBeaconData = new GraphView.GraphViewData[ResultData.beaconCount];
            GraphView.GraphViewData[] filtSecondBeaconData = new GraphView.GraphViewData[ResultData.beaconCount];

            for (int i = 0; i < ResultData.beaconCount; i++)
            {
                filtFirstBeaconData[i] = new GraphView.GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.beaconSystemTime[i])), Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.filtFirstBeaconmRssi[i])));
                filtSecondBeaconData[i] = new GraphView.GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.beaconSystemTime[i])), Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.filtSecondBeaconmRssi[i])));
            }

            GraphView graphView = new LineGraphView(this, "");

            graphView.setCustomLabelFormatter(new CustomLabelFormatter()
            {
                @Override
                public String formatLabel(double value, boolean isValueX)
                {
                    String valueFormatted = "" + (String.format("%.1f", value));
                    return valueFormatted;
                }
            });

            GraphViewSeries firstBeaconSignal = new GraphViewSeries(filtFirstBeaconData);
            GraphViewSeries secondBeaconSignal = new GraphViewSeries(filtSecondBeaconData);

            graphView.addSeries(firstBeaconSignal);
            graphView.addSeries(secondBeaconSignal);

            graphView.setScrollable(true);
            graphView.setScalable(true);
            graphView.getGraphViewStyle().setNumHorizontalLabels(10);
            graphView.getGraphViewStyle().setNumVerticalLabels(9);
            graphView.getGraphViewStyle().setGridColor(Color.LTGRAY);

            LinearLayout layout = findViewById(R.id.graph_3);
            layout.addView(graphView);
        }
    }

    /**
     * Shows a progress dialog and captures four views to bitmaps on a worker thread. Back on the
     * UI thread it writes the document and, unless this is a regeneration, spends one credit and
     * opens the file. For example, numberOfPDF = 3 becomes saveData(2), which shows "You have 2
     * PDFs left".
     */
    private void generatePDF()
    {
        final ProgressDialog progress = ProgressDialog.show(ResultActivity.this,"", getString(R.string.generating), true);

        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                final Bitmap[] bitmaps = new Bitmap[4];
                // One id for the table page and one for each of the three graph containers.
                // createDocument expects exactly these four bitmaps, in this order.
                final int[] id = {R.id.scrollView_1, R.id.g1, R.id.g2, R.id.g3};

                for (int i = 0; i < 4; i++)
                {
                    int totalHeight;
                    int totalWidth;

                    View z =  findViewById(id[i]);

                    if (i == 0)
                    {
                        ScrollView y = findViewById(id[i]);
                        // Uses the size of the scroll view's content, not of the scroll view
                        // itself, so rows scrolled out of sight are included in the capture.
                        totalHeight = y.getChildAt(0).getHeight();
                        totalWidth = y.getChildAt(0).getWidth();
                    }
                    else
                    {
                        LinearLayout y = findViewById(id[i]);
                        totalHeight = y.getHeight();
                        totalWidth = y.getWidth();
                    }

                    bitmaps[i] = getBitmapFromView(z, totalHeight, totalWidth);
                }

                final Bitmap[] finalBitmaps = bitmaps;

                // The dialog, the file writing and the intents run on the UI thread after the
                // capture is done.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progress.dismiss();
                        createDocument(finalBitmaps);

                        if (!regenerate)
                        {
                            // Regenerating skips both steps, so rewriting a file costs no credit
                            // and does not open it again.
                            saveData(numberOfPDF - 1);
                            openPDF();
                        }
                    }
                });
            }
        });

        t.start();
    }

    private Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth)
    {
        // The width and height must be positive, or Bitmap.createBitmap throws.
        Bitmap returnedBitmap = Bitmap.createBitmap(
                totalWidth,
                totalHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
        {
            // The background is drawn first, or plain white if the view has none, so transparent
            // areas are not black in the JPEG made from this bitmap later.
            bgDrawable.draw(canvas);
        }
        else
        {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * iText calls this at the end of each page. It draws the contact header on page 1 and a footer
     * table on every page.
     */
    private class MyFooter extends PdfPageEventHelper
    {
        @Override
        public void onEndPage(PdfWriter writer, Document document)
        {
            // The header is drawn right-aligned at x = 558, at heights 785, 760, 740 and 720, on
            // the layer under the page content. Each phrase is drawn right after it is created,
            // before the shared Font is changed for the next one.
            if (document.getPageNumber() == 1 && infoEntered)
            {

                Font font = new Font();
                font.setStyle(Font.BOLD);
                font.setSize(24);

                Phrase header = new Phrase(name, font);
                PdfContentByte canvas = writer.getDirectContentUnder();
                ColumnText.showTextAligned(canvas, Element.ALIGN_RIGHT, header, 558, 785, 0);

                font.setSize(16);
                Phrase header1 = new Phrase(orgName, font);
                ColumnText.showTextAligned(canvas, Element.ALIGN_RIGHT, header1, 558, 760, 0);

                font.setStyle(Font.NORMAL);
                Phrase header2 = new Phrase(phoneNumber, font);
                ColumnText.showTextAligned(canvas, Element.ALIGN_RIGHT, header2, 558, 740, 0);
                Phrase header3 = new Phrase(email, font);
                ColumnText.showTextAligned(canvas, Element.ALIGN_RIGHT, header3, 558, 720, 0);
            }

            // The total width is 523 pt, the A4 width of 595 pt minus the 36 pt side margins. The
            // 5:1 split gives about 435.8 pt for the footer text and 87.2 pt for the page number.
            PdfPTable table = new PdfPTable(new float[]{5, 1});
            table.setTotalWidth(523);

            Phrase phrase = new Phrase("");

            if (footerText != null)
            {
                phrase = new Phrase(footerText);
            }

            PdfPCell cell = new PdfPCell(phrase);
            cell.setBackgroundColor(BaseColor.WHITE);
            // Border value 1 is the top edge in iText, so each cell gets only a rule above it.
            cell.setBorder(1);
            cell.setPaddingTop(10);
            table.addCell(cell);

            Phrase phrase1 = new Phrase("");

            if (pageNumbers)
            {
                phrase1 = new Phrase(String.valueOf(document.getPageNumber()));
            }

            PdfPCell cell2 = new PdfPCell(phrase1);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell2.setBackgroundColor(BaseColor.WHITE);
            cell2.setBorder(1);
            cell2.setPaddingTop(10);
            table.addCell(cell2);

            // The top of the table is placed at y = 64, inside the 72 pt bottom margin that
            // createDocument sets aside.
            table.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }

    /**
     * A logo that cannot be prepared, for example because the stored image was deleted, is left
     * out, and the document is written without it.
     */
    private void createDocument(Bitmap[] bitmaps)
    {
        try
        {
            Image logo = null;
            Image headerInfo = null;

            if (imageFilePath.length() > 0)
            {
                try
                {
                    Log.d(TAG, imageFilePath);
                    // The image is drawn onto a white canvas of the same size before JPEG
                    // encoding, because JPEG has no alpha channel and transparent areas would
                    // otherwise not come out white.
                    Bitmap bitmap = decodeSampledBitmapFromResource(imageFilePath, 200, 200);
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0F, 0F, null);
                    ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, logoStream);
                    byte[] bytesLogo = logoStream.toByteArray();
                    logo = (Image.getInstance(bytesLogo));


                    if(infoEntered == true)
                    {
                        // With a contact header, the logo is capped at 200 x 120 pt in the
                        // top-left corner, leaving the right side for the header text. Otherwise
                        // it is capped at 300 x 180 pt and centred. In both cases y = 842 - scaled
                        // height - 36; for example, a height of 120 gives y = 686.
                        logo.scaleToFit(200, 120);
                        logo.setAbsolutePosition(36, PageSize.A4.getHeight() - logo.getScaledHeight() - 36);
                    }

                    else
                    {
                        logo.scaleToFit(300, 180);
                        logo.setAbsolutePosition(PageSize.A4.getWidth()/2f - logo.getScaledWidth()/2f, PageSize.A4.getHeight() - logo.getScaledHeight() - 36);
                    }

                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    logo = null;
                }
            }


            Document document;

            if(infoEntered == true)
            {
                // The top margin is 842 - 700 = 142 pt, so the page content starts at y = 700,
                // below the header line at y = 720.
                document = new Document(PageSize.A4, 36, 36, PageSize.A4.getTop() - 700, 72);
            }

            else if(logo != null)
            {
                // The top margin is the logo height plus 50. For example, a 180 pt logo sits at
                // 626 to 806, and the content starts at y = 612.
                document = new Document(PageSize.A4, 36, 36, logo.getScaledHeight() + 50, 72);
            }

            else
            {
                document = new Document(PageSize.A4, 36, 36, 36, 72);
            }

            // The file is overwritten. iText closes this stream when the document is closed.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            // Keeps images in their order among the other content, instead of moving later text
            // ahead of an image that does not fit on the page.
            writer.setStrictImageSequence (true);

            // Registered before open() so that page 1 also gets its header and footer.
            writer.setPageEvent(new MyFooter());
            document.open();

            if (logo != null)
            {
                // The logo has an absolute position, so it is drawn at that point rather than in
                // the text flow.
                document.add(logo);
            }

            if(headerInfo != null)
            {
                document.add(headerInfo);
            }

            // Each page bitmap is encoded as a JPEG at quality 100 and scaled to the content
            // width. The new 36 pt top margin applies from the next page on, so only page 1 keeps
            // the larger header or logo margin.
            for(int i = 0; i < 4; i++)
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmaps[i].compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] bytes = stream.toByteArray();
                addImage(document, bytes);
                if(i<3)
                {
                    document.add(new Phrase("\n"));
                }
                document.setMargins(36, 36, 36, 72);
            }

            if(notes != null && notes.length() > 0)
            {
                document.add(new Phrase("\n"));
                document.add(new Phrase("\n"));
                Phrase head = new Phrase("Notes:", new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD));
                document.add(head);
                document.add(new Phrase("\n\n"));
                Phrase notePhrase = new Phrase(notes);
                document.add(notePhrase);
            }

            document.close();
        }
        catch (Exception e)
        {
            // Any failure, such as the file not opening, is only printed. generatePDF then
            // continues with the credit and open steps.
            e.printStackTrace();
        }
    }

    /**
     * The scale comes from the content width divided by the image width. For example, 595 - 36 -
     * 36 = 523 pt and a 1046 px image give 50%. An image that cannot be decoded is left out
     * without notice.
     */
    private void addImage(Document d, byte[] b)
    {
        Image image;
        try
        {
            image = Image.getInstance(b);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        try
        {
            float scaler = ((d.getPageSize().getWidth() - d.leftMargin() - d.rightMargin()) / image.getWidth()) * 100;
            image.scalePercent(scaler);
            d.add(image);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first entry that is not 1, and true only when all entries are 1.
     */
    private boolean allPagesViewed()
    {
        boolean viewed = false;

        for(int i: pageViews)
        {
            if (i != 1)
            {
                return viewed;
            }
        }

        viewed = true;

        return viewed;
    }

    /**
     * Uses a file URI in a view chooser (pdfAction 1) or a send chooser (pdfAction 2). If no app
     * can handle the intent, nothing is started. The regenerate button is made visible in every
     * case.
     */
    public void openPDF()
    {
        if (pdfAction == 1)
        {
            Uri uri = Uri.fromFile(pdfFile);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_VIEW);
            share.setDataAndType(uri, "application/pdf");

            if (share.resolveActivity(getPackageManager()) != null)
            {
                startActivity(Intent.createChooser(share, getString(R.string.open)));
            }
        }

        if (pdfAction == 2)
        {
            Uri uri = Uri.fromFile(pdfFile);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, uri);

            if (share.resolveActivity(getPackageManager()) != null)
            {
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        }

        pdfRegenerate.setVisibility(View.VISIBLE);
    }

    private static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts at 2, so even an image smaller than the requested size is decoded at half size.
        int inSampleSize = 2;

        // Uses the ratio of the shorter side to the requested size. For example, 1600 x 1200
        // against 200 gives round(1200 / 200) = 6, which BitmapFactory rounds down to a power of
        // two, 4. For 250 x 250, round(1.25) = 1.
        if (height > reqHeight || width > reqWidth)
        {
            // Scale by the ratio of the smaller side to the requested size
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * The first pass reads only the image bounds to choose a sample size, and the second pass
     * decodes the file path. If the file is missing, the result is null, and createDocument's
     * catch then drops the logo.
     */
    private static Bitmap decodeSampledBitmapFromResource (String resId, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(resId, options);
    }

    /**
     * Logs the message as an error and also shows it to the user in a dialog.
     */
    private void complain(String message)

    {
        Log.e(TAG, "**** WalkTest Error: " + message);
        alert("Error: " + message);
    }

    private void alert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we have the pdf?
            Purchase pdfPurchase = inventory.getPurchase(SKU_PDF);
            if (pdfPurchase != null && verifyDeveloperPayload(pdfPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                try {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_PDF), mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error consuming gas. Another async operation in progress.");
                }
                return;
            }
        }
    };

    /**
     * On success, the credit count is set to 10 and generatePDF runs, whatever allPagesViewed
     * returns. Unless regenerate is set, it spends one credit, leaving 9, and then does what the
     * last pdfAction asks for; with 0 it opens nothing.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // The pdf sku is the only one consumed, so the consumed sku isn't checked
            if (result.isSuccess()) {
                // successfully consumed, so a new pdf package is provisioned
                Log.d(TAG, "Consumption successful. Provisioning.");
                saveData(PDF_PACKAGE);
                generatePDF();
            }

            else
            {
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };


    /**
     * Builds 0 to 23 characters, each with a code from 32 to 127 inclusive, using SecureRandom.
     * For example, nextInt(24) returning 5 gives five characters.
     */
    private String getPayload()
    {
        SecureRandom generator = new SecureRandom(); //This is the random generator
        StringBuilder randomStringBuilder = new StringBuilder(); //Construct a stringbuilder to compile our random characters

        // random length between 0 and 23
        int randomLength = generator.nextInt(24);
        char tempChar;

        for (int i = 0; i < randomLength; i++)
        {
            // random character code between 32 and 127
            tempChar = (char) (generator.nextInt(96) + 32);
            randomStringBuilder.append(tempChar);
        }

        return randomStringBuilder.toString();
    }


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        // Stops with an alert when the purchase fails or its payload does not match the one this
        // activity sent.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)

        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }

            else if (!verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Only the "pdf" item is consumed here. Credits are granted in
            // mConsumeFinishedListener, not on purchase.
            if (purchase.getSku().equals(SKU_PDF))
            {
                // bought a pdf package
                Log.d(TAG, "Purchase. Starting consumption.");
                try
                {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    complain("Error consuming. Another async operation in progress.");
                    return;
                }
            }
        }
    };

    /**
     * Replaces the stored count instead of adding to it. apply() writes in the background while
     * the field updates at once. The alert text follows the count: 1 gives "You have 1 PDF left",
     * and 0 or less gives the out-of-PDFs message.
     */
    private void saveData(int pdf)
    {
        SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();

        spe.putInt("pdf", pdf);
        spe.apply();

        numberOfPDF = pdf;

        if (numberOfPDF > 1)
        {
            alert("You have "+numberOfPDF+" PDFs left");
        }

        else if (numberOfPDF == 1)
        {
            alert("You have 1 PDF left");
        }

        else
        {
            alert("You are now out of PDFs. To export future documents you can purchase another package ");
        }
    }

    private void loadData()
    {
        // Reset first, so clearing all contact fields turns the header off again.
        infoEntered = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        imageFilePath = sp.getString("pdfImagePath", "");
        numberOfPDF = sp.getInt("pdf", 0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");

        // If "currentFileName" is not stored, each call makes a fresh name from two-digit year,
        // month, day, an underscore, then hours, minutes and seconds. pdfFile can then change
        // between calls, and an earlier file is no longer found.
        fileName = sp.getString("currentFileName", sdf.format(new Date()));

        name = sp.getString("name", "");
        orgName = sp.getString("orgName", "");
        email = sp.getString("email", "");
        phoneNumber = sp.getString("phone", "");
        footerText = sp.getString("footer", "");
        notes = sp.getString("notes", "");
        pageNumbers = sp.getBoolean("pageNumber", false);

        // The lengths cannot be negative, so the sum is above zero exactly when at least one field
        // has text.
        if(name.length() + orgName.length() + email.length() + email.length() + phoneNumber.length() > 0)
        {
            infoEntered = true;
        }

        String state = Environment.getExternalStorageState();

        // Unmounted storage only shows a toast. The path is still built and used below.
        if (!Environment.MEDIA_MOUNTED.equals(state))
        {
            Toast.makeText(getApplicationContext(), getString(R.string.storage), Toast.LENGTH_SHORT).show();
        }

        // Reports are kept in a WalkTimer/PDFREPORTS folder under the app's external files
        // directory, which is created when it is missing.
        File pdfDir = new File(getApplicationContext().getExternalFilesDir(null) + "/WalkTimer/PDFREPORTS");

        if(!pdfDir.exists())
        {
            pdfDir.mkdirs();
        }

        pdfFile = new File(pdfDir, fileName+".pdf");
    }

    @Override
    public void receivedBroadcast()
    {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try
        {
            // Uses the same inventory listener as setup, so a matching "pdf" purchase reported by
            // the broadcast is consumed and provisioned.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

}
