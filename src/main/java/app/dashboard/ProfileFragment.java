/*
 * Lets the signed-in user edit the profile stored under users/<userId>. A listener registered on
 * that node fills the name, about, age, gender and picture fields, and the update button writes
 * the edited values back. Tapping the picture checks storage permission, opens the gallery,
 * previews the chosen file and runs ImageCompressTask on it. uploadThumbnail sends a given file to
 * profile_images/<userId>_thumb.jpg, and onUploadComplete fetches its download URL and stores it
 * as thumb_image. Both save paths open a new dialog in progressBar, and their completion callbacks
 * dismiss it.
 */
package app.dashboard;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.secret.chat.Activity.ChatActivity;
import app.secret.chat.Activity.MainActivity;
import app.secret.chat.util.ChatPreferences;
import app.secret.chat.util.ImageCompressTask;
import app.secret.chat.util.PermissionUtils;

import app.secret.talk.R;

import androidx.core.content.ContextCompat;
import b.w.u;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import d.b.d.n.b_2;
import d.b.d.n.c_2;
import d.b.d.n.i_2;
import d.b.d.n.n;
import d.b.d.n.t;
import d.b.d.n.x.s0;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends Fragment {
    public CircleImageView imageView;
    public EditText aboutEdit;
    public EditText nameEdit;
    public Spinner ageSpinner;
    public Spinner genderSpinner;
    public MaterialButton updateText;
    /**
     * Reassigned by saveProfile and onActivityResult; each callback dismisses whichever dialog the
     * field holds when it runs.
     */
    public ProgressDialog progressBar;
    public Uri imageUrl;
    public String selectedImagePath = "";
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult; the
     * gallery pick uses a separate code of 1.
     */
    public int permissionRequestCode = 888;
    /**
     * Read from ChatPreferences in onCreateView; every path built here, including the uploaded
     * file's name, depends on it being set first.
     */
    public String userId = "";
    public n userRef;
    public s0 registration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        rootView = inflater.inflate(
                R.layout.fragment_profile,
                container,
                false);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.profile));

        nameEdit = rootView.findViewById(R.id.userName);
        aboutEdit = rootView.findViewById(R.id.about);
        ageSpinner = rootView.findViewById(R.id.ageSpinner);
        genderSpinner = rootView.findViewById(R.id.genderSpinner);
        imageView = rootView.findViewById(R.id.userImage);
        updateText = rootView.findViewById(R.id.update);
        userId = ChatPreferences.getString(getActivity(), "userid");

        List<String> genderStrings = new ArrayList<>();
        // The first entry is a placeholder that saveProfile skips. getPosition maps stored values
        // back to these exact strings, for example "Female" to index 2.
        genderStrings.add("Select gender");
        genderStrings.add("Male");
        genderStrings.add("Female");
        genderStrings.add("Other");
        ArrayAdapter genderSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, genderStrings);
        genderSpinner.setAdapter(genderSpinnerAdapter);


        List<String> ageStrings = new ArrayList<>();
        ageStrings.add("Select age");
        // 83 ages follow the placeholder, so age n sits at index n - 17; a stored 25 selects
        // position 8.
        for (int i = 18; i <= 100; i++) {
            ageStrings.add(String.valueOf(i));
        }
        ArrayAdapter ageSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, ageStrings);
        ageSpinner.setAdapter(ageSpinnerAdapter);


        userRef = i_2.b()
                .c()
                .q("users")
                .q(userId);
        // Each callback overwrites the form with the stored values, so unsaved edits are replaced
        // whenever the node changes.
        t listener = new t() {
            @Override
            public void b(b_2 value) {
                // All five values are turned into text with toString, which the comparisons
                // against "" below rely on.
                String userName = value.a("name").e().toString();
                String userThumb = value.a("thumb_image").e().toString();
                String age = value.a("age").e().toString();
                String gender = value.a("gender").e().toString();
                String about = value.a("about").e().toString();
                nameEdit.setText(userName);
                aboutEdit.setText(about);
                // An empty thumb_image leaves the current picture in place; otherwise Picasso
                // shows no_image_user until the URL loads.
                if (!userThumb.equals("")) {
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getActivity()).load(userThumb);
                    request.placeholder(R.drawable.no_image_user);
                    request.into(imageView, null);
                }
                // Age and gender are looked up by their text, so an age saved as the long 25 reads
                // back as "25" and matches that entry.
                if (!age.equals(""))
                    ageSpinner.setSelection(ageSpinnerAdapter.getPosition(age));
                if (!gender.equals(""))
                    genderSpinner.setSelection(genderSpinnerAdapter.getPosition(gender));
            }

            @Override
            public void a(c_2 error) {
            }
        };
        // listen for value changes on the current user's node
        userRef.a(registration = new s0(userRef.a, listener, userRef.g()));

        // Any exception or error thrown by saveProfile is printed, not rethrown, so a click does
        // not end the fragment.
        updateText.setOnClickListener(v -> {
            try {
                saveProfile();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        imageView.setOnClickListener(this::onImageClick);

        AdView adViewTop = rootView.findViewById(R.id.adViewTop);

        AdView adViewBottom = rootView.findViewById(R.id.adViewBottom);

        u.Q(getActivity(), adViewTop);
        u.Q(getActivity(), adViewBottom);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener goes with the form it fills; onCreateView attaches a new one.
        userRef.l(registration);
        super.onDestroyView();
    }

    public void onImageClick(View view) {
        // When permission is missing, the gallery opens only after onRequestPermissionsResult sees
        // a grant for code 888.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    public void onUploadComplete(d.b.d.v.h0.b_2 task) {
        // The storage reference is read back from the finished task, so this callback needs no
        // state from uploadThumbnail beyond userId and progressBar.
        d.b.d.v.i_2 ref = ((d.b.d.v.h0) task.v()).l;
        // fetch the download URL of the uploaded thumbnail
        com.google.android.gms.tasks.TaskCompletionSource<Uri> urlSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        // d_2 is given the reference and urlSource and passed to c0.c's execute; the listeners
        // below wait on urlSource's Task rather than on that call.
        d.b.d.v.c0.c.execute(new d.b.d.v.d_2(ref, urlSource));
        Task<Uri> urlTask = urlSource.getTask();
        // Writes the URL to users/<userId>/thumb_image, then dismisses the progress dialog opened
        // in onActivityResult. A failed fetch dismisses it too, and says so.
        OnSuccessListener<Uri> onUrl = uri -> {
            String thumbImage = uri.toString();
            // The URL is written to the thumb_image child alone, not to the whole user node, and
            // the dialog closes only after that write succeeds.
            i_2.b().c().q("users").q(userId).q("thumb_image").u(thumbImage).addOnSuccessListener(task1 -> {
                progressBar.dismiss();
                Toast.makeText(
                        getActivity(), "Profile updated successfully", Toast.LENGTH_SHORT)
                        .show();
            });
        };
        // Both listeners are run on the main thread, which the dialog and Toast calls require.
        urlTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onUrl);
        urlTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, e -> {
            progressBar.dismiss();
            Toast.makeText(getActivity(), "Profile picture update failed", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Request code 1 ties the pick result to the check in onActivityResult.
     */
    public final void openGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Object host = getHost();
        // Throws when the fragment has no host, before any intent is started.
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        startActivityForResult(i, 1);
    }

    public final void saveProfile() {
        // Only keys that pass their checks go into the map; "about" is always included, even when
        // empty.
        Map<String, Object> profileMap = new HashMap<>();
        profileMap.put("about", aboutEdit.getText().toString());
        // nameValid gates the whole write. A trimmed length above 4 means at least five
        // characters, so "Alice" passes, while "Bob" only marks the field with an error.
        boolean nameValid = false;

        // Length is counted after trim, so "  abc " is too short and only spaces never pass.
        if (nameEdit.getText().toString().trim().length() > 4) {
            profileMap.put("name", nameEdit.getText().toString().trim());
            nameValid = true;
        } else {
            nameEdit.setError("Name too short");
            nameEdit.setFocusable(true);
        }

        // Placeholders leave age and gender out of the map; a chosen age is stored as a number, so
        // "25" becomes the long 25.
        if (!ageSpinner.getSelectedItem().toString().equals("Select age"))
            profileMap.put("age", (long) Integer.parseInt((String) ageSpinner.getSelectedItem()));
        if (!genderSpinner.getSelectedItem().toString().equals("Select gender"))
            profileMap.put("gender", (String) genderSpinner.getSelectedItem());


        // A failed name check writes nothing and opens no dialog, even when age, gender or about
        // changed.
        if (nameValid) {
            progressBar = ProgressDialog
                    .show(getActivity(), "", "Updating...", true);
            progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressBar.setCancelable(false);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.show();


            // Because the dialog cannot be cancelled, it stays up until this success listener
            // dismisses it.
            i_2.b()
                    .c()
                    .q("users")
                    .q(userId)
                    .w(profileMap, null)
                    .addOnSuccessListener(task -> {
                        progressBar.dismiss();
                        Toast.makeText(
                                getActivity(), "Profile updated successfully", Toast.LENGTH_SHORT)
                                .show();
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for request code 1 is handled; cancelled picks and other codes
        // fall through.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            imageUrl = data.getData();
            // Resolves the picked content URI to a file path through the DATA column, because the
            // preview, compression and upload below all work from a path. A provider that gives
            // no cursor or no path leaves nothing to upload.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // A null cursor returns before any dialog opens, leaving the earlier picture and
            // selectedImagePath as they were.
            Cursor cursor = getActivity().getContentResolver().query(imageUrl, filePathColumn, null, null, null);
            if (cursor == null) return;
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            selectedImagePath = cursor.getString(columnIndex);
            cursor.close();

            // A null or empty path skips the dialog, the preview and the compression.
            if (selectedImagePath != null && !selectedImagePath.equals("")) {
                progressBar = ProgressDialog
                        .show(getActivity(), "", "Updating...", true);
                progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                progressBar.setCancelable(false);
                progressBar.setCanceledOnTouchOutside(false);
                progressBar.show();

                File imgFile = new File(selectedImagePath);
                String imgPath = imgFile.getAbsolutePath();

                // The preview decodes the full-size file straight from its path, before
                // compression runs.
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                imageView.setImageBitmap(bitmap);
                new ImageCompressTask(new ChatActivity(), true, this).execute(selectedImagePath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array counts as a refusal and leads to the denial message.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                PermissionUtils.showPermissionDenied(getActivity(), requestCode, "This app need to access files on your device.");
            }
        }
    }

    public void uploadThumbnail(String thumb) {
        // An empty path uploads nothing, and no callback runs.
        if (!thumb.equals("")) {
            // The object name comes from userId, so a user "u42" gives
            // profile_images/u42_thumb.jpg and every upload for that user targets the same name.
            d.b.d.v.i_2 reference = d.b.d.v.b_2.a().c().f("profile_images").f(userId + "_thumb.jpg");

            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(thumb));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // onUploadComplete is registered through r on the result of n, so the URL lookup
            // starts only once that step finishes.
            reference.n(inputStream).r(this::onUploadComplete);
        }
    }
}
