/*
 * Shows the signed-in Parse user's profile (picture, name, email, contact number and course), lets
 * them edit it, and offers logout from the options menu. onCreate takes the current user once, and
 * onCreateView inflates the layout, binds the views through setUp and fills them through getData.
 * The edit button opens a four-item list. Item 0 starts a Laevatein picture pick whose result
 * comes back through onActivityResult to be compressed and uploaded. Items 1 and 2 open text
 * dialogs, and item 3 loads the course list. Every edit writes into the shared user object, queues
 * it with saveEventually and redraws the screen from that object with getData.
 */
package fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.laevatein.Laevatein;
import com.laevatein.MimeType;
import com.laevatein.internal.entity.ErrorViewResources;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zaldatix.ksudrawer.MainActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import mt.org.ksu.ksu.R;

public class UserFragment extends Fragment {

    /**
     * Passed to Laevatein's forResult and matched in onActivityResult, so only this fragment's own
     * picture request is handled there.
     */
    public static final int REQUEST_CODE_CHOOSE = 1;//When editing profile picture
    /**
     * Filled by askForCourse in the same order as the query results, so the picker position i maps
     * straight to courseArray[i] when a course is chosen.
     */
    String[] courseArray;
    /**
     * Assigned in onCreate and then mutated by every edit path; getData reads what it shows from
     * this same instance, so local edits appear before any server save completes.
     */
    ParseUser user;
    /**
     * Root of the inflated layout; setUp looks up every child view from it, so it must be assigned
     * before setUp runs.
     */
    View view;
    TextView userName;
    TextView userEmail;
    TextView userContact;
    TextView userCourse;
    CircleImageView userImage;
    FloatingActionButton editFAB;
    /**
     * Uris returned by the picker; only the first is read, since the request is limited to exactly
     * one item.
     */
    private List<Uri> mSelected;
    /**
     * Held in a field so the upload callback can attach the same file to the user once it has been
     * saved.
     */
    ParseFile imageParseFile;

    public UserFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, so every later edit and refresh in this fragment acts on this one user
        // instance.
        user = ParseUser.getCurrentUser();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_user, container, false);
        // Without this call onCreateOptionsMenu is never invoked and the logout item does not
        // appear.
        setHasOptionsMenu(true);
        // setUp must come before getData, because getData writes into the views that setUp looks
        // up.
        setUp();
        getData();
        editFAB = (FloatingActionButton) view.findViewById(R.id.user_edit_icon);
        editFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                        .title("Edit User")
                        .items(R.array.edit_profile_fields)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                MaterialDialog materialDialog;
                                // which is the tapped position in R.array.edit_profile_fields; the
                                // cases handle 0 picture, 1 name, 2 contact number and 3 course,
                                // and any other index does nothing.
                                switch (which){
                                    case 0:
                                        // The list dialog is closed before the follow-up screen
                                        // opens, so the two are never shown together.
                                        dialog.dismiss();

                                        // Started from the fragment rather than the activity so
                                        // the result is delivered to this fragment's
                                        // onActivityResult. It allows exactly one JPEG (count 1 to
                                        // 1), offers camera capture, shows the over-count error as
                                        // a dialog and keeps the picker in portrait.
                                        Laevatein.from(UserFragment.this)
                                                .choose(MimeType.of(MimeType.JPEG))
                                                .count(1, 1)
                                                .quality(300000, Integer.MAX_VALUE)
                                                .capture(true)
                                                .countOver(ErrorViewResources.ViewType.DIALOG, R.string.error_count_over)
                                                .enableSelectedView(true)
                                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                                .forResult(REQUEST_CODE_CHOOSE);
                                        break;
                                    case 1:
                                        dialog.dismiss();

                                        // autoDismiss(false) keeps the dialog open when Update is
                                        // pressed with empty input, so the helper text can be
                                        // shown; both callbacks therefore dismiss it by hand.
                                        materialDialog = new MaterialDialog.Builder(getActivity())
                                                .title("Edit Name")
                                                .customView(R.layout.user_edit, true)
                                                .positiveText("Update")
                                                .positiveColorRes(R.color.ksu)
                                                .negativeText("Cancel")
                                                .negativeColorRes(R.color.ksu)
                                                .autoDismiss(false)
                                                .callback(new MaterialDialog.ButtonCallback() {

                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        // This view is the dialog's custom layout and
                                                        // shadows the fragment's view inside this callback.
                                                        View view = dialog.getCustomView();
                                                        MaterialEditText newField = (MaterialEditText) view.findViewById(R.id.user_edit_new_field);
                                                        TextView helperText = (TextView) view.findViewById(R.id.user_edit_helper);
                                                        String newName = newField.getText().toString();
                                                        // Only an empty string is rejected; input made only
                                                        // of spaces passes and is saved as it is.
                                                        if (newName.equals("")){
                                                            helperText.setVisibility(View.VISIBLE);
                                                            helperText.setText("Invalid Name");
                                                        }else {
                                                            // Stored under "name", the same key getData reads,
                                                            // so the getData call just below shows the new value
                                                            // at once.
                                                            user.put("name", newName);
                                                            // saveEventually queues the write and returns
                                                            // without waiting, so the screen is not held up by
                                                            // the network.
                                                            user.saveEventually();
                                                            getData();
                                                            dialog.dismiss();
                                                        }
                                                    }

                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                        Log.d("Login", "Cancel button clicked");
                                                        dialog.dismiss();
                                                    }
                                                }).build();
                                        // The hint is set after build, once the custom view
                                        // exists; the name and contact dialogs share the user_edit
                                        // layout, so this hint is what tells them apart.
                                        MaterialEditText newName = (MaterialEditText)materialDialog.getCustomView().findViewById(R.id.user_edit_new_field);
                                        newName.setHint("New Name");
                                        materialDialog.show();

                                        break;
                                    case 2:
                                        dialog.dismiss();

                                        // Same flow as the name dialog, but writes the
                                        // "contactNumber" key.
                                        materialDialog = new MaterialDialog.Builder(getActivity())
                                                .title("Edit Contact Number")
                                                .autoDismiss(false)
                                                .customView(R.layout.user_edit, true)
                                                .positiveText("Update")
                                                .positiveColorRes(R.color.ksu)
                                                .negativeText("Cancel")
                                                .negativeColorRes(R.color.ksu)
                                                .autoDismiss(false)
                                                .callback(new MaterialDialog.ButtonCallback() {

                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        View view = dialog.getCustomView();
                                                        MaterialEditText newField = (MaterialEditText) view.findViewById(R.id.user_edit_new_field);
                                                        TextView helperText = (TextView) view.findViewById(R.id.user_edit_helper);
                                                        String newContact = newField.getText().toString();
                                                        // Only empty input is refused; the text is not
                                                        // checked to be a phone number, so any non-empty
                                                        // string is stored.
                                                        if (newContact.equals("")){
                                                            helperText.setVisibility(View.VISIBLE);
                                                            helperText.setText("Invalid Contact Number");
                                                        }else {
                                                            // "contactNumber" is the key getData reads for the
                                                            // contact line.
                                                            user.put("contactNumber", newContact);
                                                            user.saveEventually();
                                                            getData();
                                                            dialog.dismiss();
                                                        }
                                                    }

                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                        Log.d("Login", "Cancel button clicked");
                                                        dialog.dismiss();
                                                    }
                                                }).build();
                                        // Same shared field as in the name dialog, given a
                                        // contact-specific hint.
                                        MaterialEditText newContactNumber = (MaterialEditText)materialDialog.getCustomView().findViewById(R.id.user_edit_new_field);
                                        newContactNumber.setHint("New Contact");
                                        materialDialog.show();

                                        break;
                                    case 3:
                                        dialog.dismiss();

                                        // The course choices come from the server, so the picker
                                        // is shown only after askForCourse's query returns.
                                        askForCourse();
                                        break;
                                }
                            }
                        }).show();
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.user_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clears the Parse session, then starts MainActivity. This activity is not finished here,
        // and every item, logout included, still goes on to the superclass call below.
        if (item.getItemId() == R.id.user_logout_button) {
            //This is for when the user is logged in and the option to logout appears
            ParseUser.logOut();
            Toast.makeText(getActivity(), "Successfully logged out", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity().getBaseContext(), MainActivity.class);
            getActivity().startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only this fragment's picker request and only when an Intent came back;
        // resultCode is not checked, so any returned Intent is processed.
        if (requestCode == REQUEST_CODE_CHOOSE && data != null) {
            mSelected = Laevatein.obtainResult(data);

            Log.d("Laevatein", "selected: " + mSelected.get(0).getPath());//Gets the path of the picture

            //!!! - FILE PATH USED TO UPLOAD IMAGE
            String filePath = getRealPathFromUri(getActivity(), mSelected.get(0));

            //Compress the picture as JPEG before uploading; one without a readable file is refused
            Bitmap imageBmp = filePath == null ? null : BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
            // A path that could not be resolved, or a file BitmapFactory cannot decode, ends here
            // with a message and nothing uploaded.
            if (imageBmp == null) {
                Toast.makeText(getActivity(), "Unable to read this picture", Toast.LENGTH_LONG).show();
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Always re-encoded as JPEG at quality 75 on the 0 to 100 scale, even when the source
            // is already a JPEG; the whole result is held in memory as one byte array.
            imageBmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            byte[] imageByte = stream.toByteArray();


            //Upload the file in the background, then attach it to the user
            imageParseFile = new ParseFile("profilepic.jpg", imageByte);
            // The file upload runs in the background, and the user is only changed in the callback
            // after it succeeds.
            imageParseFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // After a failed upload the user keeps the old picture.
                    if (e != null) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Unable to upload the picture, please try again", Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                    // The user refers to the image only after the file itself has saved, so a
                    // failed upload leaves the previous picture in place.
                    user.put("image", imageParseFile);
                    user.saveEventually();

                    // The screen may have been left during the upload.
                    if (getActivity() == null) return;
                    //Refreshing
                    Toast.makeText(getActivity(), "Uploading profile picture...", Toast.LENGTH_LONG).show();
                    // Redraws this screen and then the navigation drawer so both show the new
                    // picture; the cast requires the host activity to be MainActivity.
                    getData();
                    ((MainActivity)getActivity()).setUpNavDrawer();
                }
            });


        }
    }

    /**
     * Binds the profile views from view; it must run after inflation and before getData.
     */
    public void setUp(){
        userName = (TextView)view.findViewById(R.id.user_name);
        userEmail = (TextView)view.findViewById(R.id.user_email);
        userContact = (TextView)view.findViewById(R.id.user_contact);
        userCourse = (TextView)view.findViewById(R.id.user_course);
        userImage = (CircleImageView) view.findViewById(R.id.user_profile_image);
    }

    /**
     * Fills the screen from the local user object. The picture is fetched asynchronously with Ion
     * from the saved file's URL. Each text line shows its stored value, or "Not set" when the
     * value is null or empty; for example, a name of "" shows "Not set".
     */
    public void getData(){

        // With no image stored, userImage is left as it is and no network call is made.
        if (user.getParseFile("image")!= null){
            Ion.with(getActivity()).load(user.getParseFile("image").getUrl()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if(e==null){
                        userImage.setImageBitmap(result);
                    }else{
                        // A failed download is only logged, and whatever image was shown before
                        // stays.
                        e.printStackTrace();
                    }
                }
            });
        }

        // "name" is the key written by the edit-name dialog.
        if (user.getString("name") != null && !user.getString("name").equals("")){
            userName.setText(user.getString("name"));
        }else{
            userName.setText("Not set");
        }

        // Email comes from the built-in user field rather than a custom key, and this screen
        // offers no way to edit it.
        if (user.getEmail() != null && !user.getEmail().equals("")){
            userEmail.setText(user.getEmail());
        }else{
            userEmail.setText("Not set");
        }

        // "contactNumber" is the key written by the edit-contact dialog.
        if (user.getString("contactNumber") != null && !user.getString("contactNumber").equals("")){
            userContact.setText(user.getString("contactNumber"));
        }else{
            userContact.setText("Not set");
        }

        // "Course", with a capital C, is the key askForCourse writes; it must match exactly.
        if (user.getString("Course") != null && !user.getString("Course").equals("")){
            userCourse.setText(user.getString("Course"));
        }else{
            userCourse.setText("Not set");
        }

    }

    /**
     * Resolves a content Uri to a file path by querying its MediaStore DATA column and reading the
     * first row. The cursor is closed in finally whether the read returns or throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads every Course object, sorted by name, copies their names into courseArray and shows
     * them as a pick list. A choice is stored on the user under "Course", queued for save and
     * redrawn. On failure the error is logged and a message is shown if the fragment is still
     * attached.
     */
    public void askForCourse() {
        //Getting all courses
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Course");
        // Sorting on the server means the list order, the courseArray order and the index passed
        // to onSelection all agree.
        query.orderByAscending("name");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if(e==null){

                    //Creating array for the courses
                    courseArray = new String[parseObjects.size()];

                    //Looping to add all the courses available into the array
                    for (int i=0;i<parseObjects.size();i++){
                        ParseObject courseObject = parseObjects.get(i);
                        courseArray[i] = courseObject.getString("name");
                    }

                    // autoDismiss(false) means the dialog closes only through the explicit dismiss
                    // in onSelection.
                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .title("Pick Course")
                            .items(courseArray)
                            .autoDismiss(false)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence){
                                    // The course is written only when there is a user; the dialog
                                    // closes either way.
                                    if (user != null) {
                                        //Adding course
                                        user.put("Course", courseArray[i]);
                                        user.saveEventually();
                                        //Refreshing
                                        getData();
                                    }

                                    dialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();
                }else{
                    // On failure no picker appears and courseArray keeps its previous contents, if
                    // any.
                    e.printStackTrace();
                    if (getActivity() != null) Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
