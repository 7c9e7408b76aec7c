/*
 * Lets the user decorate one bitmap with colour-filter effects, picture stickers and text turned
 * into stickers, then saves the visible frame as a JPEG. onCreate takes the bitmap from
 * Util.bitmap. Clicks reach onClick, which recolours the three tab icons, clears any sticker edit
 * border through onTouch, and opens the sticker list, the effect list or the text dialog. Sticker
 * and text items are StickerView children kept in mStickers, and mCurrentView marks the one whose
 * border shows. SaveTaskAsync draws main_frm into the static finalBitmap on the UI thread, trims
 * and writes it on a worker thread, then opens the save screen; an OK result from that screen
 * finishes this activity.
 */
package com.solrodor.cutpastephotoeffect.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrodor.cutpastephotoeffect.Interface.OnTouch;
import com.solrodor.cutpastephotoeffect.R;
import com.solrodor.cutpastephotoeffect.adapter.ColorAdapter;
import com.solrodor.cutpastephotoeffect.adapter.EffectAdapter;
import com.solrodor.cutpastephotoeffect.adapter.FontAdapter;
import com.solrodor.cutpastephotoeffect.adapter.StickerAdapter;
import com.solrodor.cutpastephotoeffect.adsplashexit.activity.SaveActivity;
import com.solrodor.cutpastephotoeffect.model.FrameModel;
import com.solrodor.cutpastephotoeffect.other.Glob;
import com.solrodor.cutpastephotoeffect.other.Util;
import com.solrodor.cutpastephotoeffect.view.Effects;
import com.solrodor.cutpastephotoeffect.view.HorizontalListView;
import com.solrodor.cutpastephotoeffect.view.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.grantland.widget.AutofitTextView;

/**
 * Implements OnClickListener so that one switch on the view id in onClick handles the save,
 * sticker, text, effect and back buttons.
 */
public class ImageEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set on the UI thread in onPreExecute from main_frm, then replaced in doInBackground by its
     * copy trimmed of transparent margins.
     */
    public static Bitmap finalBitmap;
    /**
     * Path of the last JPEG target. saveImage sets it before it tries to write, so it holds the
     * path even when the write fails; doInBackground passes it on only when the write succeeded.
     */
    public static String urlForShareImage;
    /**
     * Target of the last save, also handed to the media-scanner broadcast.
     */
    public static File file;
    /**
     * Scratch output of loadBitmapFromView, replaced on each call together with loadedCanvas.
     */
    public static Bitmap loadedBitmap;
    public static Canvas loadedCanvas;
    /**
     * Request codes checked in onActivityResult: RE_GALLERY loads a picked image into the editor,
     * and REQ_SHARE finishes the activity.
     */
    private static final int RE_GALLERY = 2;
    private static final int REQ_SHARE = 1;
    private ArrayList<FrameModel> themeList2;
    private LinearLayout iv_effect;
    private RelativeLayout main_frm;
    private ImageView iv_img;
    private LinearLayout ll_effect, ll_sticker, ll_bottom;
    /**
     * The last colour string, font asset path and text applied to the preview; loadSampleText
     * updates each one only when its argument is non-empty.
     */
    private String colorsample,fontsample,textsample;
    private ImageView iv3, iv4, iv7;
    private TextView tv3, tv4,tv7;
    private EffectAdapter effectAdapter;
    private Animation anim_bottom_top;
    private HorizontalListView hlv_effect, hlv_sticker;
    private StickerAdapter stickerAdapter;
    private SeekBar seek_bright, seek_cont;
    private Bitmap editingBitmapcont;
    private ImageView close,done, ivchangetext,ivchangecolor,ivchangefont,ivcircle,ivalign;
    private RecyclerView rvtext;
    private AutofitTextView afltext;
    private Dialog dialog;
    private EditText edtext;
    /**
     * Font asset paths, each given a "fonts/" prefix by loadFont so that Typeface.createFromAsset
     * can open it.
     */
    private String[] listfont;
    /**
     * Text preview rendered to a bitmap and trimmed when the dialog's done button is pressed, then
     * shown by a new StickerView.
     */
    private Bitmap textBitmap;
    /**
     * The sticker or text item whose edit border is showing; null until the first item is added.
     */
    private StickerView mCurrentView;
    /**
     * Sticker and text items in stacking order. onTop moves an entry to the end of this list.
     */
    private ArrayList<View> mStickers = new ArrayList<>();
    private ArrayList<View> mViews;

    /**
     * Sets up the sticker and view lists, the text colour palette and the background colour.
     */
    public ImageEditActivity() {
        this.mStickers = new ArrayList<>();
        this.mViews = new ArrayList<>();
        this.stickerList1 = new ArrayList<>();
        // Each entry is passed to Color.parseColor when picked, so every entry must use a form
        // parseColor accepts, such as "#rrggbb".
        this.listColor = new String[]{"#ffffff", "#000000", "#e60012", "#499157", "#f44444", "#d38f23", "#0099cc", "#f9d1fa", "#c3e2cc", "#50e3c2", "#f24c4c", "#ffa0f5", "#3ebde0", "#f8d9f7", "#e3ac55", "#00cc9e", "#cc5200", "#8b00cc", "#cc008b", "#a3cc00"};
        this.currentBackgroundColor = Color.WHITE;
    }
    /**
     * The picture being edited. onCreate fills it from Util.bitmap, addStickerView reads its
     * width, and a gallery result replaces it.
     */
    Bitmap editingBitmap;
    /**
     * Clears the current item's edit border. It runs before a save so the border is not drawn into
     * the saved image, and also on tab changes and on taps on the empty frame.
     */
    OnTouch onTouch = new OnTouch() {
        public void removeBorder() {
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }

        }
    };
    /**
     * Layer that holds the picture stickers. Text stickers go into main_frm instead, which is why
     * each kind removes itself from a different parent.
     */
    private FrameLayout fl_sticker;
    private ArrayList<Integer> stickerList1;
    private String[] listColor;
    private int currentBackgroundColor;
    /**
     * Brightness matrix
     */
    public float mainMatrix[] = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * One thumbnail per effect slot. A list position is the index the effect click handler
     * switches on.
     */
    private ArrayList<Integer> effectList = new ArrayList<>();

    /**
     * Builds a new task on each call, because an AsyncTask instance can run only once.
     */
    private void Create_save_image() {
        new SaveTaskAsync().execute();
    }

    /**
     * Wraps a drawable resource id in a StickerView, adds it to fl_sticker and mStickers, and
     * makes it the current item so that only it shows an edit border.
     */
    private void addStickerView(final int drawable) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(drawable);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            // Drops the sticker from both the list and the layer so that neither one keeps it.
            public void onDeleteClick() {
                mStickers.remove(stickerView);
                fl_sticker.removeView(stickerView);
            }

            // Moves the border from the previous current item to the touched one. By then
            // mCurrentView is set, because setCurrentEdit ran when the sticker was added.
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            // Moves the touched sticker to the end of the list. With [a, b, c], onTop(a) gives [b,
            // c, a], and onTop(c) leaves the order as it is.
            public void onTop(StickerView stickerView) {
                int position = mStickers.indexOf(stickerView);
                if (position != mStickers.size() - 1) {
                    View sticker = mStickers.remove(position);
                    mStickers.add(mStickers.size(), sticker);
                }

            }
        });
        // The sticker layer is sized to the bitmap's width and the image view's height and centred,
        // so stickers sit over the picture.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.editingBitmap.getWidth(), this.iv_img.getHeight());
        // iv_img.getHeight() is 0 before layout. Stickers are added from list clicks, which come
        // after the first layout pass.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.fl_sticker.setLayoutParams(params);
        this.fl_sticker.addView(stickerView);
        this.mStickers.add(stickerView);
        // Clears the previous item's border first, so at most one item is in edit mode.
        this.setCurrentEdit(stickerView);
    }

    /**
     * Binds the bottom panel and its two lists. setEffectList must come after hlv_effect is found,
     * because it sets that view's adapter and listener.
     */
    private void bindBottom() {
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_sticker = findViewById(R.id.ll_sticker);
        hlv_sticker = findViewById(R.id.hlv_sticker);
        // Fills stickerList1 before the adapter is built, so the adapter starts with all twenty
        // ids.
        this.setArraylistForSticker1();
        stickerAdapter = new StickerAdapter(this, stickerList1);
        hlv_sticker.setAdapter(stickerAdapter);
        hlv_sticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i picks drawable id i of stickerList1, so the adapter and this handler
                // must share that list.
                ImageEditActivity.this.addStickerView(ImageEditActivity.this.stickerList1.get(i));
            }
        });
        ll_effect = findViewById(R.id.ll_effect);
        hlv_effect = findViewById(R.id.hlv_effect);
        setEffectList();
        // iv3/tv3 belong to the text tab, iv4/tv4 to the sticker tab and iv7/tv7 to the effect
        // tab, as set in onClick and onBackPressed.
        iv3 = findViewById(R.id.iv3);
        iv4 = findViewById(R.id.iv4);
        iv7 = findViewById(R.id.iv7);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv7 = findViewById(R.id.tv7);
    }

    /**
     * Tapping the empty frame clears the edit border. iv_img shows editingBitmap, so that field
     * must be set before this runs, as onCreate does.
     */
    private void bindMiddle() {
        this.main_frm = this.findViewById(R.id.main_frm);
        this.main_frm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImageEditActivity.this.onTouch.removeBorder();
            }
        });
        this.iv_img = this.findViewById(R.id.iv_img);
        this.fl_sticker = this.findViewById(R.id.fl_sticker);
        this.iv_img.setImageBitmap(this.editingBitmap);
    }

    private void bindView() {
        this.bindMiddle();
        this.bindBottom();
        // iv_effect is the only view this code registers with onClick.
        this.iv_effect = this.findViewById(R.id.iv_effect);
        this.iv_effect.setOnClickListener(this);
    }

    /**
     * Uses the window token of the focused view; with no focused view the keyboard is left alone.
     */
    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if(view != null) {
            ((InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Draws the view at its current size into an ARGB_8888 bitmap. The view must be laid out,
     * since createBitmap throws when the width or height is 0. Areas the view does not paint keep
     * alpha 0, which CropBitmapTransparency later trims.
     */
    private Bitmap getMainFrameBitmap(View view) {
        Bitmap bmOverlay = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        view.draw(canvas);
        return bmOverlay;
    }

    /**
     * Writes its result to the static loadedBitmap and loadedCanvas as well as returning it, so a
     * later call replaces what an earlier caller got there.
     */
    public static Bitmap loadBitmapFromView(View v) {
        // A view that has not been laid out yet has no size. It is first measured with
        // WRAP_CONTENT both ways and laid out at the origin so that draw has bounds. The
        // ImageView built in the text dialog takes this branch.
        if(v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            loadedCanvas = new Canvas(loadedBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        } else {
            // A laid-out view keeps its current bounds and is drawn at its own width and height.
            loadedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            loadedCanvas = new Canvas(loadedBitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        }

        v.draw(loadedCanvas);
        return loadedBitmap;
    }

    /**
     * Lists the "fonts" asset folder again on each call, so each fresh array gets the prefix once:
     * "Roboto-Light.ttf" becomes "fonts/Roboto-Light.ttf". If listing throws, listfont keeps its
     * earlier value, and if that is null no adapter is set.
     */
    private void loadFont() {
        try {
            this.listfont = this.getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(this.listfont != null) {
            for(int i = 0; i < this.listfont.length; ++i) {
                this.listfont[i] = "fonts/" + this.listfont[i];
            }

            FontAdapter adapter = new FontAdapter(this.listfont, this);
            this.rvtext.setAdapter(adapter);
            adapter.setOnItemClickListener(new FontAdapter.OnRecyclerViewItemClickListener() {
                public void onItemClick(View view, String s) {
                    // Passes only the font, so the empty colour and text arguments leave those
                    // untouched.
                    ImageEditActivity.this.loadSampleText("", s, "");
                }
            });
        }

    }

    /**
     * An empty argument means "keep as is". For example, loadSampleText("#000000", "", "") changes
     * only the colour. A non-empty colour goes through Color.parseColor, which throws on a string
     * it cannot parse.
     */
    private void loadSampleText(String color, String font, String text) {
        if(!text.equals("")) {
            this.afltext.setText(text);
            this.edtext.setText(text);
            this.textsample = text;
        }

        if(!color.equals("")) {
            this.afltext.setTextColor(Color.parseColor(color));
            this.colorsample = color;
        }

        if(!font.equals("")) {
            this.afltext.setTypeface(Typeface.createFromAsset(this.getAssets(), font));
            this.fontsample = font;
        }

    }

    /**
     * Shows the container with both lists hidden; the caller then makes one list visible, so at
     * most one list shows.
     */
    private void openBottomPanel() {
        ll_bottom.setVisibility(View.VISIBLE);
        ll_sticker.setVisibility(View.GONE);
        ll_effect.setVisibility(View.GONE);
    }

    /**
     * Writes a JPEG at quality 100 into the Glob.Edit_Folder_name folder on external storage. The
     * name follows yyyyMMdd_HHmmss, so two saves in the same second share a name and the later one
     * overwrites the earlier.
     */
    private boolean saveImage(Bitmap finalBitmap) {
        File myDir = Environment.getExternalStorageDirectory();
        File albumFile = new File(myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        // The result of mkdirs is not checked. It also returns false when the folder already
        // exists, and a real failure shows up as an exception when the stream opens.
        albumFile.mkdirs();
        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());

        String fname = timeStamp + ".jpeg";
        file = new File(albumFile, fname);
        // This URI string is only logged.
        String cacheuri = "file://" + myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        urlForShareImage = file.getPath();
        Log.d("cache uri=", cacheuri);
        // Try-with-resources closes the stream on both paths. The scan broadcast is sent only
        // after the write, so the media scanner indexes a complete file. Any exception makes the
        // method return false.
        try (OutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Clears the list first, so a repeated call does not add duplicates; the order here is the
     * order of the list.
     */
    private void setArraylistForSticker1() {
        this.stickerList1.clear();
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00001));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00002));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00003));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00004));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00005));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00006));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00007));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00008));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00009));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00010));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00011));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00012));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00013));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00014));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00015));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00016));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00017));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00018));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00019));
        this.stickerList1.add(Integer.valueOf(R.drawable.sticker_00020));
    }

    /**
     * Writes brightness - 255 into the offset column of the 4x5 colour matrix; entries 4, 9 and 14
     * are the red, green and blue offsets. Brightness 255 leaves colours unchanged, 300 adds 45 to
     * each channel and 200 subtracts 55. The filter is set on iv_img, and mainMatrix is changed in
     * place, so one call's offsets stay until the next call.
     */
    private void setBrightness(ImageView imageView, int brightness) {
        float prog = (float)(brightness - 255);
        this.mainMatrix[4] = prog;
        this.mainMatrix[9] = prog;
        this.mainMatrix[14] = prog;
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.mainMatrix);
        this.iv_img.setColorFilter(filter);
    }

    private void setCurrentEdit(StickerView stickerView) {
        if(this.mCurrentView != null) {
            this.mCurrentView.setInEdit(false);
        }

        this.mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }
    /**
     * Same steps as setCurrentEdit, used for text stickers.
     */
    private void setCurrentEditForText(StickerView stickerView) {
        if(this.mCurrentView != null) {
            this.mCurrentView.setInEdit(false);
        }
        this.mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Adds 18 copies of the same thumbnail, so the effects differ only by position. A second call
     * would append 18 more.
     */
    private void setEffectList() {

        int i;
        for(i = 0; i<18; i++)
        {
            this.effectList.add(R.drawable.effect_thumb);
        }

        this.effectAdapter = new EffectAdapter(this, this.effectList);
        this.hlv_effect.setAdapter(effectAdapter);
        this.hlv_effect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the picked position and redraws the list so its highlight moves.
                effectAdapter.selectedPosition(i);
                effectAdapter.notifyDataSetChanged();

                 // Positions do not match method numbers. For example, 3 calls applyEffect22, 8
                 // calls applyEffect21, 11 calls applyEffect20 and 13 calls applyEffect19.
                 if(i == 0) {
                    Effects.applyEffectNone(ImageEditActivity.this.iv_img);
                }
                else if (i ==1){
                     Effects.applyEffect1(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==2){
                     Effects.applyEffect2(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==3){
                     Effects.applyEffect22(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==4){
                     Effects.applyEffect4(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==5){
                     Effects.applyEffect5(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==6){
                     Effects.applyEffect6(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==7){
                     Effects.applyEffect7(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==8){
                     Effects.applyEffect21(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==9){
                     Effects.applyEffect9(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==10){
                     Effects.applyEffect10(ImageEditActivity.this.iv_img);
                 }

                 else if (i ==11){
                     Effects.applyEffect20(ImageEditActivity.this.iv_img);
                 }

                 else if (i ==12){
                     Effects.applyEffect12(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==13){
                     Effects.applyEffect19(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==14){
                     Effects.applyEffect14(ImageEditActivity.this.iv_img);
                 }

                 else if (i ==15){
                     Effects.applyEffect15(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==16){
                     Effects.applyEffect16(ImageEditActivity.this.iv_img);
                 }

                 else if (i ==17){
                     Effects.applyEffect17(ImageEditActivity.this.iv_img);
                 }
                 else if (i ==18){
                     Effects.applyEffect18(ImageEditActivity.this.iv_img);
                 }

            }
        });
    }

    /**
     * Builds a new dialog on each call and rebinds edtext, afltext, rvtext and the buttons to its
     * views, so those fields always point at the latest dialog. The preview afltext mirrors
     * edtext, and the font, colour, shadow and alignment buttons change only the preview.
     */
    private void textDialog() {
        dialog = new Dialog(ImageEditActivity.this);
        // The title feature must be turned off before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.text_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        edtext = dialog.findViewById(R.id.edtext);
        afltext = dialog.findViewById(R.id.afltext);
        edtext.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        edtext.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Copies the whole text on each change, so the preview always matches the field.
                afltext.setText(charSequence.toString());
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        rvtext = dialog.findViewById(R.id.rvtext);
        ivchangetext = dialog.findViewById(R.id.ivchangetext);
        ivchangetext.setOnClickListener(new View.OnClickListener() {
            // Asks for the keyboard on edtext again after a font or colour tap has closed it.
            public void onClick(View view) {
                ((InputMethodManager)ImageEditActivity.this.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edtext, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        ivchangefont =  dialog.findViewById(R.id.ivchangefont);
        ivchangefont.setOnClickListener(new View.OnClickListener() {
            // Hides the keyboard so that the horizontal font list is not covered, then shows
            // rvtext and fills it with fonts.
            public void onClick(View view) {
                ImageEditActivity.this.closeKeyboard();
                ImageEditActivity.this.rvtext.setVisibility(View.VISIBLE);
                ImageEditActivity.this.rvtext.setLayoutManager(new LinearLayoutManager(ImageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                ImageEditActivity.this.loadFont();
            }
        });
        ivchangecolor = dialog.findViewById(R.id.ivchangecolor);
        ivchangecolor.setOnClickListener(new View.OnClickListener() {
            // rvtext is shared: this swaps its adapter from fonts to colours and does not change
            // its visibility.
            public void onClick(View view) {
                ImageEditActivity.this.closeKeyboard();
                ImageEditActivity.this.rvtext.setLayoutManager(new LinearLayoutManager(ImageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                ColorAdapter adaptercolor = new ColorAdapter(listColor, ImageEditActivity.this);
                rvtext.setAdapter(adaptercolor);
                adaptercolor.setOnItemClickListener(new ColorAdapter.OnRecyclerViewItemClickListener() {
                    public void onItemClick(View view, String s) {
                        loadSampleText(s, "", "");
                    }
                });
            }
        });
        ivcircle = dialog.findViewById(R.id.ivcircle);
        // Tag 0 means shadow off and 1 means on. The Integer tag is compared with equals against a
        // boxed int.
        ivcircle.setTag(0);
        ivcircle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ivcircle.getTag().equals (0)){
                    ivcircle.setImageResource(R.drawable.iccirclepressed);
                    ivcircle.setTag(1);
                    // Adds a white shadow with radius 1.6 and offset 4 by 4 pixels; a radius of 0
                    // removes it again.
                    afltext.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                }
                else if (ivcircle.getTag().equals (1)){
                    ivcircle.setTag(0);
                    ivcircle.setImageResource(R.drawable.iccircle);
                    afltext.setShadowLayer(0, 0, 0, Color.WHITE);
                }

            }
        });
        ivalign = dialog.findViewById(R.id.ivalign);
        // The tag names the alignment the next tap applies: 1 sets left, 2 sets right and 3 sets
        // centre, so taps cycle left, right, centre.
        ivalign.setTag(1);
        ivalign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(ivalign.getTag().equals(1)) {
                    afltext.setGravity(Gravity.LEFT);
                    ivalign.setImageResource(R.drawable.icalignleft);
                    ivalign.setTag(2);
                } else if(ivalign.getTag().equals(2)) {
                    afltext.setGravity(Gravity.RIGHT);
                    ivalign.setImageResource(R.drawable.icalignright);
                    ivalign.setTag(3);
                } else if(ivalign.getTag().equals(3)) {
                    afltext.setGravity(Gravity.CENTER);
                    ivalign.setImageResource(R.drawable.iccentertextalignment);
                    ivalign.setTag(1);
                }

            }
        });
        close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes the dialog without adding a text sticker.
                ImageEditActivity.this.dialog.dismiss();
            }

        });
        done = dialog.findViewById(R.id.done);
        // The cache must be on before done is pressed, so that buildDrawingCache produces a bitmap
        // of the preview.
        ImageEditActivity.this.afltext.setDrawingCacheEnabled(true);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An empty or blank preview is rejected with a toast and the dialog stays open.
                if (!afltext.getText().toString().trim().isEmpty()) {
                    // The new ImageView is never attached, so loadBitmapFromView takes its
                    // measure-and-layout branch. The result is then cut down to the text's
                    // non-transparent bounds.
                    ImageView textImageView = new ImageView(ImageEditActivity.this);
                    ImageEditActivity.this.afltext.buildDrawingCache();
                    textImageView.setImageBitmap(ImageEditActivity.this.afltext.getDrawingCache());
                    ImageEditActivity.this.textBitmap = ImageEditActivity.loadBitmapFromView(textImageView);
                    ImageEditActivity.this.textBitmap = ImageEditActivity.this.CropBitmapTransparency(ImageEditActivity.this.textBitmap);
                    // Turning the cache off comes after loadBitmapFromView has drawn the cache
                    // into a new bitmap, so textBitmap keeps its own pixels.
                    ImageEditActivity.this.afltext.setDrawingCacheEnabled(false);
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtext.getWindowToken(), 0);
                    // Sets the activity's result, not the dialog's.
                    setResult(RESULT_OK);
                    dialog.dismiss();
                    // Text stickers fill main_frm rather than fl_sticker, which is why their
                    // delete handler removes them from main_frm.
                    final StickerView stickerView = new StickerView(ImageEditActivity.this);
                    stickerView.setBitmap(textBitmap);
                    FrameLayout.LayoutParams paramsframe1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    main_frm.addView(stickerView, paramsframe1);
                    mStickers.add(stickerView);
                    stickerView.setInEdit(true);
                    // Clears the previous item's border and makes this text the current item.
                    setCurrentEditForText(stickerView);
                    stickerView.setOperationListener(new StickerView.OperationListener() {
                        @Override
                        public void onDeleteClick() {
                            mStickers.remove(stickerView);
                            main_frm.removeView(stickerView);
                        }

                        @Override
                        public void onEdit(StickerView stickerView) {
                            // Moves the border from the previous current item to the touched one.
                            mCurrentView.setInEdit(false);
                            mCurrentView = stickerView;
                            mCurrentView.setInEdit(true);
                        }

                        @Override
                        public void onTop(StickerView stickerView) {
                            int position = mStickers.indexOf(stickerView);
                            // The last entry is already on top, so the list is left as it is.
                            if (position == mStickers.size() - 1) {
                                return;
                            }
                            View stickerTemp = mStickers.remove(position);
                            mStickers.add(mStickers.size(), stickerTemp);
                        }
                    });

                }
                else
                {
                    // Shown for empty or blank text; the dialog stays open for another try.
                    Toast.makeText(ImageEditActivity.this, "Please Add Text...", Toast.LENGTH_SHORT).show();
                }
            }

            });
        this.dialog.show();
        // The window size can only be set after show. MATCH_PARENT both ways makes the dialog fill
        // the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Finds the smallest box holding every pixel with alpha above 0 by checking all pixels one at
     * a time with getPixel, so the cost grows with width times height. For example, in a 10x10
     * bitmap whose only visible pixels are (2,3) and (5,7), the bounds are x 2 to 5 and y 3 to 7,
     * giving a 4x5 crop from (2,3).
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap)
    {
        // Minimums start past the last index and maximums at -1, so the first visible pixel sets
        // all four. If none is found, max stays below min. A 0x0 bitmap also ends here, because
        // its loops never run.
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for(int y = 0; y < sourceBitmap.getHeight(); y++)
        {
            for(int x = 0; x < sourceBitmap.getWidth(); x++)
            {
                // Shifting right by 24 moves alpha into the low byte. The mask is needed because
                // >> sign-extends, which makes any pixel with alpha 128 or more negative.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if(alpha > 0)   // pixel is not 100% transparent
                {
                    if(x < minX)
                        minX = x;
                    if(x > maxX)
                        maxX = x;
                    if(y < minY)
                        minY = y;
                    if(y > maxY)
                        maxY = y;
                }
            }
        }
        if((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 112 and REQ_SHARE both close this editor with RESULT_OK. RE_GALLERY replaces the edited image
        // with the one picked from the gallery, and if that load fails the image view is cleared.
        if(resultCode == RESULT_OK) {
            // Results other than RESULT_OK, and unknown request codes, are ignored.
            switch(requestCode) {
                case 112:
                case REQ_SHARE:
                    setResult(RESULT_OK);
                    this.finish();
                    break;
                case RE_GALLERY:
                    this.editingBitmap = null;
                    Uri imageUri = data.getData();

                    try {
                        this.editingBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    this.iv_img.setImageBitmap(this.editingBitmap);
            }
        }

    }

    /**
     * Back first closes an open sticker or effect list and resets the tab colours; only when
     * neither list is open does the activity handle back itself. ll_bottom's own visibility is not
     * changed here.
     */
    public void onBackPressed() {
        if(ll_sticker.getVisibility() == View.VISIBLE || ll_effect.getVisibility() == View.VISIBLE ) {
            ll_sticker.setVisibility(View.GONE);
            ll_effect.setVisibility(View.GONE);
            iv3.setColorFilter(this.getResources().getColor(R.color.whitePure));
            tv3.setTextColor(this.getResources().getColor(R.color.whitePure));
            iv4.setColorFilter(this.getResources().getColor(R.color.whitePure));
            tv4.setTextColor(this.getResources().getColor(R.color.whitePure));
            iv7.setColorFilter(this.getResources().getColor(R.color.whitePure));
            tv7.setTextColor(this.getResources().getColor(R.color.whitePure));
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Each tab case sets its own icon and label to colorAccent and the other two to whitePure,
     * then clears the edit border before showing its panel.
     */
    public void onClick(View view) {
        int id = view.getId();

        switch(id) {
            case R.id.iv_save:
                // Clearing the border before the capture in onPreExecute keeps it out of the saved
                // image.
                this.onTouch.removeBorder();
                // Stops any animation on the bottom panel before it is hidden.
                ll_bottom.clearAnimation();
                ll_bottom.setVisibility(View.GONE);
                ll_sticker.setVisibility(View.GONE);
                this.Create_save_image();
                break;
            case R.id.iv_sticker:
                iv3.setColorFilter(this.getResources().getColor(R.color.whitePure));
                tv3.setTextColor(this.getResources().getColor(R.color.whitePure));
                iv4.setColorFilter(this.getResources().getColor(R.color.colorAccent));
                tv4.setTextColor(this.getResources().getColor(R.color.colorAccent));
                iv7.setColorFilter(this.getResources().getColor(R.color.whitePure));
                tv7.setTextColor(this.getResources().getColor(R.color.whitePure));
                this.onTouch.removeBorder();
                this.openBottomPanel();
                this.ll_sticker.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_text:
                iv3.setColorFilter(this.getResources().getColor(R.color.colorAccent));
                tv3.setTextColor(this.getResources().getColor(R.color.colorAccent));
                iv4.setColorFilter(this.getResources().getColor(R.color.whitePure));
                tv4.setTextColor(this.getResources().getColor(R.color.whitePure));
                iv7.setColorFilter(this.getResources().getColor(R.color.whitePure));
                tv7.setTextColor(this.getResources().getColor(R.color.whitePure));
                this.onTouch.removeBorder();
                // The text tab hides the whole bottom panel, because text is edited in a
                // full-screen dialog.
                ll_bottom.setVisibility(View.GONE);
                textDialog();
                break;
            case R.id.iv_effect:
                iv3.setColorFilter(this.getResources().getColor(R.color.whitePure));
                tv3.setTextColor(this.getResources().getColor(R.color.whitePure));
                iv4.setColorFilter(this.getResources().getColor(R.color.whitePure));
                tv4.setTextColor(this.getResources().getColor(R.color.whitePure));
                iv7.setColorFilter(this.getResources().getColor(R.color.colorAccent));
                tv7.setTextColor(this.getResources().getColor(R.color.colorAccent));
                this.onTouch.removeBorder();
                this.openBottomPanel();
                this.ll_effect.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:
                // Goes through onBackPressed, so an open list is closed before the activity
                // leaves.
                this.onBackPressed();

        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_edit);
        // Must come before bindView, because bindMiddle puts editingBitmap into iv_img.
        editingBitmap = Util.bitmap;
        this.bindView();
    }

    /**
     * Renders the edited image, then saves it off the UI thread while a progress dialog is shown.
     * When it is saved, the save screen opens with request code 112.
     */
    private class SaveTaskAsync extends AsyncTask<String, String, String> {
        /**
         * Created and shown in onPreExecute, dismissed in onPostExecute.
         */
        ProgressDialog progressDialog;

        /**
         * Runs on a worker thread and ignores its params. It returns the saved file's path, or
         * null when the write failed, and onPostExecute uses that to choose between the toast and
         * the save screen.
         */
        protected String doInBackground(String... params) {
            publishProgress("Sleeping...");
            // The frame drawn in onPreExecute is trimmed to its non-transparent area before being
            // written. The result is kept in a static field for later screens.
            ImageEditActivity.finalBitmap = ImageEditActivity.this.CropBitmapTransparency(ImageEditActivity.finalBitmap);
            return ImageEditActivity.this.saveImage(ImageEditActivity.finalBitmap) ? ImageEditActivity.urlForShareImage : null;
        }

        /**
         * Request code 112 is handled in onActivityResult. A RESULT_OK returned from the save
         * screen finishes this activity as well. A failed save stays on this screen.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(ImageEditActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            ImageEditActivity.this.startActivityForResult(new Intent(ImageEditActivity.this, SaveActivity.class), 112);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The visible frame is drawn here, on the UI thread that also draws it on screen.
            ImageEditActivity.finalBitmap = ImageEditActivity.this.getMainFrameBitmap(ImageEditActivity.this.main_frm);
            // The capture is taken before the progress dialog is shown.
            this.progressDialog = new ProgressDialog(ImageEditActivity.this);
            this.progressDialog.setMessage("Please Wait...");
            this.progressDialog.show();
        }

    }
}
