/*
 * Screen for composing a post: the user takes or picks a photo, edits it in the Adobe image
 * editor, writes a description and types space-separated hashtags, then submits. Every change to
 * the hashtag field sends a lookup request, and the results refill the suggestion adapter. On
 * submit the form fields are packed into stringParam. The edited image is compressed and uploaded
 * to S3 at full size, then compressed and uploaded again as a thumbnail, and only when the
 * thumbnail upload completes is the create-post request queued. A successful post returns the
 * server message to the caller and deletes the local image folders.
 */
package com.mirerex.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.utils.DecodeUtils;
import com.adobe.creativesdk.aviary.internal.utils.ImageInfo;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.appdialogs.ImageSelectionDialog;
import com.mirerex.hastag.CharacterTokenizer;
import com.mirerex.hastag.ChipsAdapter;
import com.mirerex.hastag.ChipsMultiAutoCompleteTextview;
import com.mirerex.models.CreatePostModel;
import com.mirerex.models.ExposureDetailModel;
import com.mirerex.models.ExposureModel;
import com.mirerex.s3.AmazonUtil;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.MirerexConstant;
import com.mirerex.utils.AviaryUtility;
import com.mirerex.utils.ImageLoadingUtils;
import com.mirerex.utils.MediaCallback;
import com.mirerex.utils.MediaHelper;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the camera area, the change-image icon and the post button.
 */
public class CreatePostActivity extends ExtendedToolbarActivity implements View.OnClickListener {

    private static final String TAG = "--CreatePostActivity--";

    /**
     * Hashtag input; each text change triggers a suggestion lookup, and on submit its text is
     * split on spaces.
     */
    private ChipsMultiAutoCompleteTextview autoHasTag;
    private EditText etDesc;
    private SimpleDraweeView ivCover;
    private ImageView ivImageOption;
    private ImageView ivUpdateImage;
    private ImageSelectionDialog photoDialog;

    private LinearLayout layoutCamera;
    private TransferUtility transferUtility;
    private TransferObserver observer;
    private MediaHelper mediaHelper;
    private ImageLoadingUtils imageLoadingUtils;
    private static final int ACTION_REQUEST_FEATHER = 100;

    private static final int ACTION_REQUEST_GALLERY = 99;
    private TextView tvPost,tvWordCount;
    Uri mImageUri;
    private float thumbHeight = 0f , thumbWidth = 0f;
    SharedPreferences pref;
    /**
     * Set by UploadListener on completion: true after the thumbnail, false after the full-size
     * image. Cleared again whenever a create-post response arrives. On submit it decides between
     * sending the request directly and starting the upload chain.
     */
    private boolean isUpload;

    /**
     * Volley tags that label create-post and hashtag requests in the shared request queue.
     */
    private String volley_create_req_tag = "create_post_req";
    private String volley_hastag_req_tag = "hastag_req";
    /**
     * Create-post form fields built by RequestParam at submit time. The thumbnail upload listener
     * reads this same map later, so the values sent are the ones captured when the user pressed
     * post.
     */
    Map<String, String> stringParam;
    int imageWidth, imageHeight;
    /**
     * String form of the edited image URI returned by the editor. While it is empty, submitting
     * only shows the select-photo message.
     */
    String mOutputFilePath = "";
    private String catId = "";
    private String catName;

    /**
     * JSON array of hashtags. It is rebuilt only when the hashtag field has text, and is read by
     * RequestParam and by the analytics call.
     */
    JSONArray hasTagArrStr = null;
    ChipsAdapter chipsAdapter;

    /**
     * Backing list shared with chipsAdapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same list object.
     */
    List<ExposureDetailModel> hastagDetailList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Initialization();
        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;

    /**
     * Wires views and listeners, prepares the S3 transfer utility and the preferences, and opens
     * the editor at once if the starting intent carries a photo path.
     */
    private void Initialization() {
        setNavigationHomeAsUp(false);
        mediaHelper = new MediaHelper(this);
        imageLoadingUtils = new ImageLoadingUtils(this);
        transferUtility = AmazonUtil.getTransferUtility(this);
        pref = getSharedPreferences("Mirerex",MODE_PRIVATE);
        setTitle(getResources().getString(R.string.str_create_post_title));
        //calculate image size
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imageWidth = dm.widthPixels;
        // Target size for previews, for example a 1080x1920 screen gives width 1080 and height
        // 1920 / 1.5 = 1280.
        imageHeight = (int) (dm.heightPixels / 1.5);
        ivCover = (SimpleDraweeView) findViewById(R.id.iv_create_cover);
        ivImageOption = (ImageView) findViewById(R.id.iv_camera);
        ivUpdateImage = (ImageView) findViewById(R.id.iv_create_cover_action);
        tvPost = (TextView) findViewById(R.id.tv_create_post);
        tvWordCount = (TextView) findViewById(R.id.tv_word_count);
        etDesc = (EditText) findViewById(R.id.et_create_desc);
        autoHasTag = (ChipsMultiAutoCompleteTextview) findViewById(R.id.auto_hash_tag);
        layoutCamera = (LinearLayout) findViewById(R.id.layout_camera);
        layoutCamera.setOnClickListener(this);
        ivUpdateImage.setOnClickListener(this);
        tvPost.setOnClickListener(this);

        // A caller may pass a local path under "SelectedPhotos". It is turned into a file URI and
        // opened in the editor with request code 1, which onActivityResult handles.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String path = bundle.getString("SelectedPhotos");
            Uri mImageUri = Uri.parse("file://" + path);
            if (mImageUri != null) {
                // open the selected photo in the Adobe image editor
                Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                        .setData(mImageUri)
                        .build();

                // launch the activity.
                startActivityForResult(imageEditorIntent, 1);
            }
        }

        chipsAdapter = new ChipsAdapter(this,hastagDetailList);
        autoHasTag.setAdapter(chipsAdapter);
        // Splitting tokens on a space lets the suggestion popup work on the last word typed.
        autoHasTag.setTokenizer(new CharacterTokenizer(new char[]{' '}));
        autoHasTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e(TAG, "beforeTextChanged: s=" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "onTextChanged: s=" + s );

                // Only the last space-separated word is looked up, for example "#foo #ba" strips
                // the first character to get "foo #ba", and the lookup is sent for "#ba". Empty
                // text sends no request.
                if (s.toString().startsWith("#")) {
                    String query = s.toString().substring(1);
                    if (!TextUtils.isEmpty(query)) {
                        if (query.toString().contains(" ")) {
                            hasTagRequest(query.toString().substring(query.toString().lastIndexOf(" ") + 1));
                        } else {
                            hasTagRequest(query.toString().trim());
                        }
                    }
                } else {

                    String query = s.toString();
                    if (!TextUtils.isEmpty(query.toString())) {
                        if (query.toString().contains(" ")) {
                            hasTagRequest(query.toString().substring(query.toString().lastIndexOf(" ") + 1));
                        } else {
                            hasTagRequest(query.toString().trim());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e(TAG, "afterTextChanged: s="+s );
            }
        });

        // Live character counter for the description.
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The label only updates while the length is at most 140. Past that it keeps
                // showing the last value, "140 / 140".
                if (charSequence.length() <= 140) {
                    tvWordCount.setText(charSequence.length() + " / " + 140);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_camera:
                ShowPhotoDialog(this);
                break;

            case R.id.iv_create_cover_action:
                ShowPhotoDialog(this);

                break;

            // Submit path: normalise hashtags, validate the photo and description, then either
            // post directly or start the compress-and-upload chain.
            case R.id.tv_create_post:
                // Removes repeated tags while keeping first-seen order before the text is split
                // into the JSON array.
                String str_hashArray = deDup(autoHasTag.getText().toString().trim());
                Log.e(TAG, "onClick: hashArray before=" + autoHasTag.getText());

                Log.e(TAG, "onClick: after removed dup=" + str_hashArray);
                // Tests the raw field text; when it is empty hasTagArrStr is not rebuilt, and
                // RequestParam sends an empty hashtags value instead.
                if (!TextUtils.isEmpty(autoHasTag.getText().toString().trim())) {
                    String hashArray[] = str_hashArray.split(" ");
                    hasTagArrStr = new JSONArray();
                    for (int i = 0; i < hashArray.length; i++) {
                        Log.e(TAG, "onClick: hashArray="+hashArray[i] );
                        hasTagArrStr.put(hashArray[i]);
                    }
                }

                // The photo is checked before the description, so with both missing only the photo
                // message appears.
                if (TextUtils.isEmpty(mOutputFilePath)) {
                    showSnackBar(this,getResources().getString(R.string.str_msg_create_select_photo));
                }else if (TextUtils.isEmpty(etDesc.getText().toString())) {
                    showSnackBar(this,getResources().getString(R.string.str_msg_create_enter_desc));
                }else {
                    // stringParam must be built before the uploads start, because the thumbnail
                    // listener sends it after they finish.
                    RequestParam(hasTagArrStr);
                    // isUpload is set once the thumbnail, the second upload, has COMPLETED. A retry
                    // after a failed create request can therefore skip both uploads and resend only
                    // the request.
                    if (isUpload) {// images already uploaded, only send the post request

                        showProgressDialog(this);
                        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.createPostRequest(this,createPostListener,errorListener,pref, stringParam);
                        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest,volley_create_req_tag);
                    }else{
                        // First link of the chain: compress the full-size image, whose
                        // onPostExecute starts its upload.
                        new ImageCompressionAsyncTask(mOutputFilePath,false).execute();
                    }
                }
                
                break;
        }
    }

    /**
     * Builds the create-post fields: the description text, a "media" JSON object holding the image
     * file name plus width and height as strings, and "hashtags" as a JSON array string or "" when
     * the field is blank.
     */
    private void RequestParam(JSONArray hasTagArrStr) {
        stringParam = new HashMap<String, String>();

        Log.e(TAG, "onClick: name of image=" + new File(mOutputFilePath).getName());
        if (mOutputFilePath != null) {

            // The first two entries of the returned list are read as width and height.
            ArrayList<Integer> integerArrayList = Utility.getImageSize(Uri.parse(mOutputFilePath));
            stringParam.put("description", etDesc.getText().toString());

            JSONObject mediaObj = new JSONObject();
            try {
                mediaObj.put("name",new File(mOutputFilePath).getName());
                mediaObj.put("width",String.valueOf(integerArrayList.get(0)));
                mediaObj.put("height",String.valueOf(integerArrayList.get(1)));

                stringParam.put("media", mediaObj.toString());
                // Uses the field text rather than the array, so a blank field always sends "" even
                // if an older array is still held.
                if(!TextUtils.isEmpty(autoHasTag.getText().toString().trim())){
                    stringParam.put("hashtags", hasTagArrStr.toString());
                }else{
                    stringParam.put("hashtags", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits on single spaces, keeps unique words in first-seen order via LinkedHashSet, then
     * turns the set's "[a, b]" text back into "a b"; for example "#a #b #a" becomes "[#a, #b]" and
     * then "#a #b", and an empty string gives "".
     */
    public String deDup(String s) {
        return new LinkedHashSet<String>(Arrays.asList(s.split(" "))).toString().replaceAll("(^\\[|\\]$)", "").replace(", ", " ");
    }

    private void ShowPhotoDialog(Context ctx) {
        photoDialog = new ImageSelectionDialog(ctx, clickListenerCamera, clickListenerGallery);
        photoDialog.show();
    }
    /**
     * Camera choice: builds a unique target file, lets MediaHelper take the picture, then opens
     * the result in the editor with request code 1.
     */
    View.OnClickListener clickListenerCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The timestamp in milliseconds makes each camera file name unique, for example
            // "Mirerex1700000000000.jpg".
            Calendar c = Calendar.getInstance();
            String fileId = c.getTimeInMillis() + "";
            String fileName = "Mirerex" + fileId + ".jpg";
            String filePath = MediaHelper.IMAGE_STORAGE_DIR + File.separator + fileName;

            File cameraFile = new File(filePath);
            // MediaHelper reports back through this callback once its own activity result is
            // forwarded from onActivityResult.
            mediaHelper.takePictureFromCamera(cameraFile, null, new MediaCallback() {
                @Override
                public void onResult(boolean success, File file, MediaHelper.Media media, Object container) {
                    if (success) {
                        Uri mImageUri = Uri.parse("file://" + file.getAbsolutePath());
                        if (mImageUri != null) {
                            // open the taken photo in the Adobe image editor
                            Intent imageEditorIntent = new AdobeImageIntent.Builder(CreatePostActivity.this)
                                    .setData(mImageUri)
                                    .build();

                            // launch the activity.
                            startActivityForResult(imageEditorIntent, 1);
                        }
                    }
                }
            });

            // The dialog is dismissed right away; the callback runs later, after the camera
            // returns.
            photoDialog.dismiss();
        }
    };

    /**
     * Gallery choice: MediaHelper supplies the picked file, which is then opened in the editor
     * with request code 1.
     */
    View.OnClickListener clickListenerGallery = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mediaHelper.takePictureFromGallery(null, new MediaCallback() {
                @Override
                public void onResult(boolean success, File file, MediaHelper.Media media, Object container) {
                    Log.e(TAG, "onResult: ="  + success );
                    if (success) {
                        Uri mImageUri = Uri.parse("file://" + file.getAbsolutePath());
                        if (mImageUri != null) {
                            // open the picked photo in the Adobe image editor
                            Intent imageEditorIntent = new AdobeImageIntent.Builder(CreatePostActivity.this)
                                    .setData(mImageUri)
                                    .build();

                            // launch the activity.
                            startActivityForResult(imageEditorIntent, 1);
                        }
                    }
                }
            });
            photoDialog.dismiss();
        }
    };
    /**
     * Every result is first passed to MediaHelper so the camera and gallery callbacks can fire.
     * Code 1 is the editor's result, whose data URI becomes the new post image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mediaHelper.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The previous editor output is removed before it is replaced. The initial
                    // empty string is skipped by deleteTempFile.
                    if (mOutputFilePath != null) {
                        deleteTempFile(mOutputFilePath);
                    }
                    mOutputFilePath = data.getData().toString();

                    // Builds the preview from the edited image in a background task.
                    loadAsync(data.getData());
                    break;

            }
        }
    }

    /**
     * Deletes a local file if the path is non-empty and exists, then asks the media scanner to
     * refresh that path so the gallery drops the entry.
     */
    private void deleteTempFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
                // run the media scanner - in case the user uploads the image from the gallery
                AviaryUtility.updateMedia(this, file.getAbsolutePath());
            }
        }
    }

    /**
     * Depth-first delete: the children go first because a directory must be empty before it can be
     * deleted itself.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Handles the create-post reply. On 200 it logs analytics, returns the message to the caller
     * as "SnackBarMessage" and deletes local images. On 401 it shows the auth dialog, and any
     * other status shows the message.
     */
    Response.Listener createPostListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            if(response instanceof CreatePostModel){
                CreatePostModel postModel= (CreatePostModel) response ;

                // Any parsed reply clears the flag, whatever its status.
                isUpload =false;
                int STATUS = postModel.getSTATUS();
                final String MESSAGE = postModel.getMESSAGE();

                if (STATUS == 200) {

                    // Sends the hashtag array's JSON text, or "" when no array was built.
                    AnalyticsData.analyticsCreatePost(CreatePostActivity.this,
                            hasTagArrStr != null ? hasTagArrStr.toString() : "");

                    Intent intent = new Intent();
                    intent.putExtra("SnackBarMessage", MESSAGE);
                    setResult(RESULT_OK, intent);
                    // finish() only schedules the close, so the cleanup below still runs in this
                    // callback.
                    finish();

                    catId = "";
                    catName = "";
                    deleteTempFile(mOutputFilePath);
                    // Removes the compressed full-size and thumbnail copies created for the
                    // upload.
                    deleteRecursive(new File(mediaHelper.IMAGE_STORAGE_DIR));
                    deleteRecursive(new File(mediaHelper.IMAGE_STORAGE_DIR_THUMB));

                } else if (STATUS == 401) {
                    Utility.showAuthDialog(CreatePostActivity.this, MESSAGE);
                } else {
                    showSnackBar(CreatePostActivity.this, MESSAGE);
                }
            }
            // Runs for every reply, including non-model ones, so the dialog opened for the upload
            // or post is always closed here.
            hideProgressDialog();
        }
    };

    /**
     * Refreshes the hashtag suggestions on a 200 reply. The progress bar shown by hasTagRequest is
     * hidden for any reply.
     */
    Response.Listener hashtagListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            if(response instanceof ExposureModel){
                ExposureModel hasTagModel= (ExposureModel) response ;

                int STATUS = hasTagModel.STATUS;
                final String MESSAGE = hasTagModel.MESSAGE;

                if (STATUS == 200) {
                    // Replaces the earlier suggestions instead of adding to them.
                    hastagDetailList.clear();
                    hastagDetailList.addAll(hasTagModel.exposureDetailModelList);
                    chipsAdapter.notifyDataSetChanged();

                }
            }
            hideProgressbar();
        }
    };

    /**
     * Shared by the create-post and hashtag requests. It logs the error and hides only the
     * progress dialog, not the hashtag progress bar.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(error!=null){
                Log.e("--CreatePostActivity--", "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
            }
        }
    };


    /**
     * Shows a cancelable loading dialog while decoding the image off the main thread. The decode
     * only checks that the image is readable; the preview itself is drawn by Fresco in
     * setImageURI.
     */
    class DownloadAsync extends AsyncTask<Uri, Void, Bitmap> implements DialogInterface.OnCancelListener {

        ProgressDialog mProgress;
        private Uri mUri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(CreatePostActivity.this);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(true);
            mProgress.setMessage("Loading image...");
            mProgress.setOnCancelListener(this);
            mProgress.show();
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            mUri = params[0];
            ImageInfo info = new ImageInfo();
            // Decodes at the screen width and 200 as the second bound; a null bitmap means the
            // image could not be read.
            Bitmap bitmap = DecodeUtils.decode(CreatePostActivity.this, mUri, imageWidth, 200, info);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Log.e("--CreatePostActivity--", "onPostExecute: result=" + result );
            // Dismisses only while the dialog still has a window, as after a configuration change
            // it may already be detached.
            if (mProgress.getWindow() != null) {

                mProgress.dismiss();

            }
            // On success the preview is loaded from the same URI. On failure a toast names the URI
            // and the camera area stays visible.
            if (result != null) {
                setImageURI(mUri);
            } else {
                Toast.makeText(CreatePostActivity.this, "Failed to load image " + mUri, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        /**
         * Cancelling the dialog cancels the task, so onCancelled runs instead of onPostExecute and
         * no preview is set.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.i("--CreatePostActivity--", "onProgressCancel");
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("--CreatePostActivity--", "onCancelled");
        }
    }


    /**
     * Queues a suggestion lookup for one hashtag word and shows the progress bar, which
     * hashtagListener hides again.
     */
    public void hasTagRequest(String strHasTag){
        Log.e("--CreatePostActivity--", "hasTagRequest: entered string="+strHasTag );
        showProgressbar();
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.hasTagRequest(this,hashtagListener,errorListener,pref,0,strHasTag,0);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest,volley_hastag_req_tag);
    }

    /**
     * Recycles any bitmap the cover view still holds directly, clears the view, then starts the
     * decode task for the new URI.
     */
    private void loadAsync(Uri data) {
        Drawable r = ivCover.getDrawable();
        if (r != null && r instanceof BitmapDrawable
                && ((BitmapDrawable) ivCover.getDrawable())
                .getBitmap() != null) {
            ((BitmapDrawable) ivCover.getDrawable()).getBitmap().recycle();
        }

        ivCover.setImageDrawable(null);
        DownloadAsync task = new DownloadAsync();
        task.execute(data);
    }

    private boolean setImageURI(Uri mImageUri) {

        layoutCamera.setVisibility(View.GONE);
        ivCover.setVisibility(View.VISIBLE);

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://" + mImageUri.toString()))
                .setAutoRotateEnabled(true)
                .build();

        // Passing the old controller lets Fresco reuse it rather than build a new one.
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(ivCover.getController())
                        .build();
        ivCover.setController(controller);
        ivUpdateImage.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Uploads one compressed file to the "mirerex" bucket, under "Post/" for the full-size image
     * or "Post/thumb/" for the thumbnail, both with the same file name. Progress is reported to an
     * UploadListener that knows which step this is.
     */
    private void beginUpload(String filePath, boolean isThumb) {
        // The dialog stays up across both uploads, since it is shown only if not already visible.
        if (!isProgressDialogVisible()) {
            showProgressDialog(this);
        }
        // A null path (from compression) stops the chain here with a toast, and the progress
        // dialog stays open.
        if (filePath == null) {
            Toast.makeText(this, "Could not find the filepath of the selected file",
                    Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(filePath);


        if(isThumb){
            observer = transferUtility.upload("mirerex", "Post/thumb/" + file.getName(), file);
        }else{
            observer = transferUtility.upload("mirerex", "Post/" + file.getName(), file);
        }

        Log.e(TAG, "beginUpload: url="+MirerexConstant.AMAZON_BASE_URL+"Post/"+file.getName() );

        // Only the latest observer is kept, so the thumbnail upload replaces the full-size
        // observer.
        observer.setTransferListener(new UploadListener(isThumb));
    }

    /**
     * The base call closes the screen first, then the editor output and both local image folders
     * are deleted.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        deleteTempFile(mOutputFilePath);
        deleteRecursive(new File(mediaHelper.IMAGE_STORAGE_DIR));
        deleteRecursive(new File(mediaHelper.IMAGE_STORAGE_DIR_THUMB));
    }

    /**
     * Reattaches a listener to the last upload after onPause removed it, so its completion can
     * still move the chain forward.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (observer != null) {
            Log.e(TAG, "onResume: successListener set");
            observer.setTransferListener(new UploadListener(false));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (observer != null) {
            // In case onResume is not called right after, successListener will be set to null
            // in advance to prevent any crashes from callback to a destroyed activity.
            observer.cleanTransferListener();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Drives the chain after each upload. Full-size completion starts thumbnail compression, and
     * thumbnail completion sends the create-post request with stringParam. A failed or canceled
     * upload only hides the dialog.
     */
    private class UploadListener implements TransferListener {

        boolean isThumb =false;

        UploadListener(boolean isThumb){
            this.isThumb = isThumb;
        }
        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "Error during upload: " + id, e);
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            Log.d("--CreatePostActivity--", String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, total, current));
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d("--CreatePostActivity--", "onStateChanged: " + id + ", " + newState);
            if (newState.equals(TransferState.COMPLETED)) {
                // Set from the step, so the flag is true only once the thumbnail, the last upload,
                // has finished.
                isUpload = isThumb;
                if (isThumb) {
                    VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.createPostRequest(CreatePostActivity.this, createPostListener, errorListener, pref, stringParam);
                    Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, volley_create_req_tag);
                }else{
                    // Compresses the same editor output again, this time as the thumbnail.
                    new ImageCompressionAsyncTask(mOutputFilePath,true).execute();
                }
                Log.e("--CreatePostActivity--", "onStateChanged: COMPLETED");
            } else if (newState.equals(TransferState.FAILED)) {
                // The chain stops here; the user must submit again to restart it.
                hideProgressDialog();
                Log.e("--CreatePostActivity--", "onStateChanged: FAILED");
            } else if (newState.equals(TransferState.CANCELED)) {
                hideProgressDialog();
                Log.e("--CreatePostActivity--", "onStateChanged: CANCELED");
            }
        }
    }

    /**
     * Compresses the editor output on a background thread, at most 1080x1080 into the full-size
     * folder or 480x480 into the thumbnail folder. The compressed file is then uploaded.
     */
    class ImageCompressionAsyncTask extends AsyncTask<String,Void,String>{
        String path ;
        boolean isThumb;
        public ImageCompressionAsyncTask(String path , boolean isThumb){
           this.path = path;
            this.isThumb = isThumb;
        }

        @Override
        protected String doInBackground(String... params) {

            String str_fileName ="";
            if(isThumb){
                // Uses the editor output's file name for the compressed copy, so the "media" name
                // in stringParam lines up with both uploads.
                str_fileName= Utility.compressImage(path,imageLoadingUtils,MediaHelper.IMAGE_STORAGE_DIR_THUMB,new File(mOutputFilePath).getName(),480,480);
            }else{
                str_fileName= Utility.compressImage(path,imageLoadingUtils,MediaHelper.IMAGE_STORAGE_DIR,new File(mOutputFilePath).getName(),1080,1080);
            }

            return str_fileName;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.e(TAG, "onPostExecute: final file path="+s );
            // Runs on the main thread with the compressed path, which may be empty or null if
            // compression failed.
            beginUpload(s,isThumb);
        }
    }

}
