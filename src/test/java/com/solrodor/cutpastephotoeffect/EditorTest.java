/*
 * Drives the launcher, the editor's panels, stickers, effects, text dialog and save path through
 * clicks, touches and key events under Robolectric. It then checks views, drawn pixels, toasts,
 * started intents and written files. Before each editor starts, a known two-colour photo is put in
 * Util.bitmap, so pixel checks can tell photo, effect and sticker apart. After each gesture the
 * helpers run the main looper with a moving clock, since strips and dialogs finish their work in
 * posted tasks. The save test also holds AsyncTask work on a paused executor and runs it by hand.
 */
package com.solrodor.cutpastephotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.cutpastephotoeffect.activity.ImageEditActivity;
import com.solrodor.cutpastephotoeffect.activity.MainActivity;
import com.solrodor.cutpastephotoeffect.adsplashexit.activity.SaveActivity;
import com.solrodor.cutpastephotoeffect.other.Glob;
import com.solrodor.cutpastephotoeffect.other.Util;
import com.solrodor.cutpastephotoeffect.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Two colours far apart in every channel, so near never mistakes one for the other.
     */
    private static final int LEFT = Color.rgb(60, 120, 180), RIGHT = Color.rgb(200, 160, 60);

    /** A 200x150 photo: its left half blue, its right half ochre. */
    private static Bitmap photo() {
        // eraseColor fills the whole bitmap and the loop then overwrites columns 100 to 199, so
        // (50, 75) is LEFT and (150, 75) is RIGHT.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(LEFT);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                photo.setPixel(x, y, RIGHT);
            }
        }
        return photo;
    }

    private static ImageEditActivity openEditor() {
        // Set before the activity is built, since the editor takes its photo from this field when
        // it is created.
        Util.bitmap = photo();
        return Robolectric.buildActivity(ImageEditActivity.class).setup().get();
    }

    /**
     * Runs the main looper's tasks one at a time, the clock moving on a frame before each, since a
     * strip's fling posts itself again until its time is up.
     */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Capped at 500 tasks, about 8 seconds of clock, so a task that keeps posting itself can't
        // hang the test.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            looper.runOneTask();
        }
    }

    private static Bitmap draw(View view) {
        // The bitmap is the view's own size, so coordinates are in the view's frame. The view has
        // to be laid out first, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger put down at (x, y) of the view, moved to (toX, toY) and lifted. */
    private static void drag(View view, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // A single move straight to the end point, so a view that follows moves sees one step of
        // the whole distance.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private static void tap(View view, float x, float y) {
        drag(view, x, y, x, y);
    }

    /** Taps the item at this position of a strip, where it is on the screen. */
    private static void tapItem(Activity activity, int stripId, int position) {
        AdapterView<?> strip = activity.findViewById(stripId);
        // An AdapterView has children only for items on screen, so the child index is the position
        // minus the first visible position.
        View item = strip.getChildAt(position - strip.getFirstVisiblePosition());
        // The child's bounds are in the strip's coordinates, which is where the strip takes its
        // touch events, so the tap reaches the item click listener as a finger would.
        tap(strip, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    private static int color(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * Each colour channel must be within 11; alpha is not compared. The slack allows for JPEG loss
     * and blending at drawn edges.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    @Test
    public void launcherOpensThePickedPhotoInTheEditor() throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled result must start nothing.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.PNG, 100, png);
        // registerInputStream makes the shadow resolver return the PNG bytes for this URI.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(launcher.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());

        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(150, shown.getHeight());
        // Column 150 lies in the right half, so the shown bitmap has the picked photo's pixels and
        // not just its size.
        assertEquals(RIGHT, shown.getPixel(150, 75));
    }

    @Test
    public void backClosesTheOpenPanelThenLeavesTheEditor() {
        ImageEditActivity editor = openEditor();
        editor.findViewById(R.id.iv_effect).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_effect).getVisibility());
        // Opening a panel marks its tool: the label text and the icon tint turn to the accent
        // colour, and back turns them white again.
        assertEquals(color(editor, R.color.colorAccent), ((TextView) editor.findViewById(R.id.tv7)).getCurrentTextColor());
        assertEquals(color(editor, R.color.colorAccent), draw(editor.findViewById(R.id.iv7)).getPixel(16, 16));

        // Both halves of the key press are sent, as a real back press delivers them.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, editor.findViewById(R.id.ll_effect).getVisibility());
        assertEquals(color(editor, R.color.whitePure), ((TextView) editor.findViewById(R.id.tv7)).getCurrentTextColor());
        assertEquals(color(editor, R.color.whitePure), draw(editor.findViewById(R.id.iv7)).getPixel(16, 16));
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.iv_sticker).performClick();
        // While a panel is open, the back arrow first closes the panel; only a second press
        // finishes the editor.
        editor.findViewById(R.id.iv_back).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.ll_sticker).getVisibility());
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.iv_back).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void stickersArePlacedMovedPickedDeletedLetGoAndTurned() {
        ImageEditActivity editor = openEditor();
        editor.findViewById(R.id.iv_sticker).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_sticker).getVisibility());
        assertEquals(color(editor, R.color.colorAccent), ((TextView) editor.findViewById(R.id.tv4)).getCurrentTextColor());
        // Lets the sticker strip lay out its items, which tapItem then reads.
        idle();
        RelativeLayout frame = editor.findViewById(R.id.main_frm);
        FrameLayout stickers = editor.findViewById(R.id.fl_sticker);
        // The centre of the frame, where a new sticker starts.
        float cx = frame.getWidth() / 2f, cy = frame.getHeight() / 2f;
        // A pixel inside the first sticker's image, used to tell the sticker from the photo
        // beneath it.
        int first = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_00001).getPixel(40, 40);

        tapItem(editor, R.id.hlv_sticker, 0);
        // The drag from the centre moves the new sticker 60 px left, so its colour is now found
        // there and no longer at the centre.
        drag(frame, cx, cy, cx - 60, cy);
        assertTrue(near(first, draw(frame).getPixel((int) cx - 60, (int) cy)));
        assertFalse(near(first, draw(frame).getPixel((int) cx, (int) cy)));
        // A second sticker is added on top of the first and becomes the one in edit.
        tapItem(editor, R.id.hlv_sticker, 1);
        assertEquals(2, stickers.getChildCount());
        assertTrue(stickers.getChildAt(1) instanceof StickerView);
        // The red delete handle is drawn at the top left of the sticker in edit, the second one; the
        // first one's is clipped at the sticker layer's left edge, cx - 100.
        assertEquals(Color.RED, draw(frame).getPixel((int) cx - 42, (int) cy - 42));
        assertNotEquals(Color.RED, draw(frame).getPixel((int) cx - 98, (int) cy - 42));

        // Tapping the first sticker puts it in edit and on top, so only its delete handle is
        // drawn.
        tap(frame, cx - 60, cy);
        assertEquals(Color.RED, draw(frame).getPixel((int) cx - 98, (int) cy - 42));
        assertNotEquals(Color.RED, draw(frame).getPixel((int) cx - 42, (int) cy - 42));
        // A tap on the red handle deletes the sticker in edit, leaving one child.
        tap(frame, cx - 98, cy - 42);
        assertEquals(1, stickers.getChildCount());

        // A tap at the frame's corner, off every sticker, takes edit mode off the remaining one.
        tap(frame, 5, 5);
        assertNotEquals(Color.RED, draw(frame).getPixel((int) cx - 42, (int) cy - 42));

        // The blue handle, dragged from 45 to 90 degrees about the centre and 1.5 times as far,
        // turns the 68 px square into a diamond whose corners stand 72 px from it.
        int second = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_00002).getPixel(40, 40);
        // Selects the remaining sticker, still centred, so its blue handle sits near (cx + 34, cy
        // + 34) and a touch at (cx + 40, cy + 40) reaches it.
        tap(frame, cx, cy);
        drag(frame, cx + 40, cy + 40, cx, cy + 85);
        // The diamond holds the points with |dx| + |dy| <= 72: (65, 0) is inside, while (45, 45)
        // sums to 90 and lies outside.
        assertTrue(near(second, draw(frame).getPixel((int) cx + 65, (int) cy)));
        assertFalse(near(second, draw(frame).getPixel((int) cx + 45, (int) cy + 45)));
    }

    @Test
    public void effectsRecolourThePhotoAndMarkTheirThumbnail() {
        ImageEditActivity editor = openEditor();
        editor.findViewById(R.id.iv_effect).performClick();
        idle();
        ImageView image = editor.findViewById(R.id.iv_img);
        // A point a quarter of the way across, which falls in the photo's left half.
        int x = image.getWidth() / 4, y = image.getHeight() / 2;
        assertEquals(LEFT, draw(image).getPixel(x, y));

        tapItem(editor, R.id.hlv_effect, 1);
        int grey = draw(image).getPixel(x, y);
        // Grey and sepia each change the pixel and differ from each other, which tells the filters
        // apart without fixing their exact output.
        assertNotEquals(LEFT, grey);
        tapItem(editor, R.id.hlv_effect, 2);
        int sepia = draw(image).getPixel(x, y);
        assertNotEquals(LEFT, sepia);
        assertNotEquals(grey, sepia);
        AdapterView<?> strip = editor.findViewById(R.id.hlv_effect);
        // Only items on screen have children, so each child is mapped back to its position; only
        // position 2 may carry the accent background.
        for (int i = 0; i < strip.getChildCount(); i++) {
            int background = ((ColorDrawable) strip.getChildAt(i).getBackground()).getColor();
            boolean chosen = strip.getFirstVisiblePosition() + i == 2;
            assertEquals(chosen ? color(editor, R.color.colorAccent) : Color.TRANSPARENT, background);
        }

        tapItem(editor, R.id.hlv_effect, 0);
        // Position 0 clears the filter, so the pixel is exactly LEFT again.
        assertEquals(LEFT, draw(image).getPixel(x, y));
    }

    @Test
    public void textDialogTurnsStyledTextIntoASticker() {
        ImageEditActivity editor = openEditor();
        RelativeLayout frame = editor.findViewById(R.id.main_frm);
        // The child count before, so an added text sticker shows up as one more child.
        int children = frame.getChildCount();
        editor.findViewById(R.id.iv_text).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView preview = dialog.findViewById(R.id.afltext);

        // Done with empty text, and again with only spaces, each shows a toast and leaves the
        // dialog open without adding a view.
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Please Add Text...", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtext)).setText("   ");
        dialog.findViewById(R.id.done).performClick();
        idle();
        // Two toasts in all, one for each refused Done.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());
        assertEquals(children, frame.getChildCount());

        ((EditText) dialog.findViewById(R.id.edtext)).setText("Hello there");
        // The preview follows the edit text as it changes.
        assertEquals("Hello there", preview.getText().toString());
        ViewGroup list = dialog.findViewById(R.id.rvtext);
        // Colour and font share one list that each button refills, so the test idles before
        // clicking an item.
        dialog.findViewById(R.id.ivchangecolor).performClick();
        idle();
        list.getChildAt(2).performClick();
        // Item 2 of the colour list gives this colour.
        assertEquals(Color.parseColor("#e60012"), preview.getCurrentTextColor());
        Typeface before = preview.getTypeface();
        dialog.findViewById(R.id.ivchangefont).performClick();
        idle();
        list.getChildAt(0).performClick();
        assertNotEquals(before, preview.getTypeface());
        dialog.findViewById(R.id.ivcircle).performClick();
        assertEquals(1.6f, preview.getShadowRadius(), 0.01f);
        dialog.findViewById(R.id.ivalign).performClick();
        // Only the horizontal gravity bits are compared, since align changes just those.
        assertEquals(Gravity.LEFT, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        dialog.findViewById(R.id.done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Done with real text closes the dialog and adds one view to the frame.
        assertEquals(children + 1, frame.getChildCount());
        Bitmap drawn = draw(frame.getChildAt(children));
        boolean red = false;
        // The text's exact layout is not fixed, so any pixel near the chosen colour will do; the
        // loops stop at the first one found.
        for (int x = 0; x < drawn.getWidth() && !red; x++) {
            for (int y = 0; y < drawn.getHeight() && !red; y++) {
                red = near(Color.parseColor("#e60012"), drawn.getPixel(x, y));
            }
        }
        assertTrue(red);

        // Close dismisses a newly opened dialog.
        editor.findViewById(R.id.iv_text).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveWritesTheFrameAndTheSaveScreenEndsTheEdit() throws Exception {
        ImageEditActivity editor = openEditor();
        editor.findViewById(R.id.iv_sticker).performClick();
        idle();
        tapItem(editor, R.id.hlv_sticker, 0);
        // The paused executor holds the AsyncTask work until runAll, so the test decides when the
        // background part runs.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        File folder = new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name);
        // A plain file where the folder should be makes the first save fail, with a toast and no
        // screen started.
        assertTrue(folder.createNewFile());
        editor.findViewById(R.id.iv_save).performClick();
        executor.runAll();
        idle();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        // With the file removed, the save can create the folder and write the picture.
        assertTrue(folder.delete());
        editor.findViewById(R.id.iv_save).performClick();
        executor.runAll();
        idle();

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), ImageEditActivity.urlForShareImage);
        assertEquals(Uri.fromFile(saved[0]), shadowOf(editor).getBroadcastIntents().get(0).getData());
        // The name is a group of eight digits and a group of six digits joined by an underscore,
        // with a .jpeg ending.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        Bitmap frame = ImageEditActivity.finalBitmap;
        // The JPEG has the size of finalBitmap and keeps its content: the sticker at the centre
        // and the photo's two colours at opposite corners.
        assertEquals(frame.getWidth(), jpeg.getWidth());
        assertEquals(frame.getHeight(), jpeg.getHeight());
        int sticker = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_00001).getPixel(40, 40);
        assertTrue(near(sticker, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2)));
        assertTrue(near(LEFT, jpeg.getPixel(5, 5)));
        assertTrue(near(RIGHT, jpeg.getPixel(jpeg.getWidth() - 5, jpeg.getHeight() - 5)));

        ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        // The save screen is started for a result with request code 112, and its RESULT_OK result,
        // handed back to the editor, finishes the editor.
        assertEquals(112, next.requestCode);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, next.intent).setup().get();
        View shown = ((ViewGroup) save.findViewById(android.R.id.content)).getChildAt(0);
        // The save screen shows the very bitmap object that the editor left in finalBitmap.
        assertEquals(frame, ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap());
        save.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        shadowOf(editor).receiveResult(next.intent, shadowOf(save).getResultCode(), null);
        assertTrue(editor.isFinishing());
    }
}
