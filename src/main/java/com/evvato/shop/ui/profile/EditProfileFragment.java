/*
 * Lets the user edit their profile text fields and store image, sends the changes to the server,
 * and then refreshes the cached profile. onCreateView binds the views and fills them from the
 * "MyApp" SharedPreferences. Choosing an image first goes through a storage-permission check, then
 * opens the gallery picker, and the picked URI is kept in selectedImageUri. Saving builds a
 * multipart request from four text fields plus, when an image was picked, a downscaled JPEG copy
 * of it. A successful update triggers a second request that fetches the fresh profile and writes
 * it back to SharedPreferences before leaving the screen.
 */
package com.evvato.shop.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvato.shop.R;
import com.evvato.shop.model.UserProfile;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.content.PermissionChecker;

public class EditProfileFragment extends Fragment {

    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * reply.
     */
    private static final int STORAGE_PERMISSION_CODE = 100;

    private ImageView ivProfileImage;
    private EditText etFirstName, etLastName, etStoreAddress, etStorePhone, etStoreName, etManagerName, etManagerPhone;
    private Button btnSave;
    private TextView btnChooseImage;
    /**
     * Content URI of the last picked image; it is null until a pick succeeds, and
     * saveProfileChanges attaches an image only when it is non-null.
     */
    private Uri selectedImageUri;
    private File imageFile;
    /** For server answers that arrive after this screen is closed. */
    private Context appContext;

    public EditProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Decodes the image behind the URI, shrinks it when it is larger than the bounds, and writes
     * it as a JPEG at quality 90 into the cache directory. It throws IOException when the stream
     * cannot be opened or the data does not decode to a bitmap, and callers show that message in a
     * toast.
     */
    private File createFileFromUri(Uri imageUri) throws IOException {
        InputStream inputStream = requireContext().getContentResolver().openInputStream(imageUri);
        if (inputStream == null) {
            throw new IOException("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c InputStream \u0438\u0437 Uri: " + imageUri);
        }

        Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
        // The stream is closed right after decoding and before the null check, so a failed decode
        // does not leave it open.
        inputStream.close();

        if (originalBitmap == null) {
            throw new IOException("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0434\u0435\u043a\u043e\u0434\u0438\u0440\u043e\u0432\u0430\u0442\u044c Bitmap \u0438\u0437 Uri: " + imageUri);
        }

        // Сжимаем и масштабируем изображение
        Bitmap compressedBitmap = scaleBitmapIfNeeded(originalBitmap, 1280, 1280); // Максимум 1280x1280 px
        // The file name is fixed, so each call overwrites the copy written by the previous call.
        File file = new File(requireContext().getCacheDir(), "profile_image_compressed.jpg");

        FileOutputStream outputStream = new FileOutputStream(file);
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream); // Качество 90%
        outputStream.flush();
        outputStream.close();

        // Освобождаем память
        originalBitmap.recycle();
        // When no scaling was needed, scaleBitmapIfNeeded returns the very same object that was
        // just recycled, so this identity check keeps it from being recycled twice.
        if (compressedBitmap != originalBitmap) compressedBitmap.recycle();

        return file;
    }

    /**
     * Opens the gallery at once if READ_EXTERNAL_STORAGE is already granted. Otherwise it asks for
     * the permission, and onRequestPermissionsResult continues with openGallery if the user grants
     * it.
     */
    private void checkStoragePermission() {
        if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);
        } else {
            openGallery();
        }
    }

    private void handleChooseImageClick(View view) {
        checkStoragePermission();
    }


    private void handleSaveClick(View view) {
        saveProfileChanges();
    }

    /**
     * Called only after a successful update, so the cached profile matches what the server now
     * stores. On success it closes this screen, unless the user has already left it.
     */
    private void loadUpdatedUserProfile(String token) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getUserProfile("Bearer " + token).enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Uses appContext rather than requireContext, because this callback can run
                    // after the fragment is detached, and requireContext would then throw.
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences("MyApp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("first_name", response.body().getFirstName());
                    editor.putString("last_name", response.body().getLastName());
                    editor.putString("store_name", response.body().getStoreName());
                    editor.putString("store_image", response.body().getStoreImage());
                    editor.putString("store_address", response.body().getStoreAddress());
                    editor.putString("store_phone", response.body().getStorePhone());
                    editor.putString("manager_name", response.body().getManagerName());
                    editor.putString("manager_phone", response.body().getManagerPhone());
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so ProfileFragment's onResume reload after the back press already
                    // sees the new values.
                    editor.apply();

                    Toast.makeText(appContext, "\u041f\u0440\u043e\u0444\u0438\u043b\u044c \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d", Toast.LENGTH_SHORT).show();
                    // The isAdded guard matters if the user has already left: requireActivity
                    // would throw, so only the cache write and the toast happen.
                    if (isAdded()) requireActivity().onBackPressed();
                } else {
                    Toast.makeText(appContext, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435 \u043f\u0440\u043e\u0444\u0438\u043b\u044f", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                Toast.makeText(appContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u0435\u0442\u0438: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prefills the same four text fields that saveProfileChanges sends: first name, last name,
     * address and store phone.
     */
    private void loadUserProfile() {
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("MyApp", requireActivity().MODE_PRIVATE);

        // Загрузка данных из SharedPreferences и установка их в EditText
        etFirstName.setText(sharedPreferences.getString("first_name", ""));
        etLastName.setText(sharedPreferences.getString("last_name", ""));
        etStoreAddress.setText(sharedPreferences.getString("store_address", ""));
        etStorePhone.setText(sharedPreferences.getString("store_phone", ""));

        // Загрузка изображения профиля с помощью Glide, если он существует
        String imageUrl = sharedPreferences.getString("store_image", "");
        // An empty stored URL means there is no image, so Glide is skipped and the ImageView keeps
        // what the layout gave it.
        if (!imageUrl.isEmpty()) {
            Glide.with(requireContext()).load(imageUrl).into(ivProfileImage);
        }
    }

    private void openGallery() {
        // The picked item's URI comes back through onActivityResult under PICK_IMAGE_REQUEST.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, PICK_IMAGE_REQUEST);
    }

    /**
     * Sends first name, last name, address, store phone and the optional image. The token falls
     * back to an empty string, which still yields a "Bearer " header.
     */
    private void saveProfileChanges() {
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("MyApp", requireActivity().MODE_PRIVATE);
        // Read on every save, so a token stored after this screen opened is still used.
        String token = sharedPreferences.getString("access_token", "");

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        RequestBody firstName = RequestBody.create(MediaType.parse("text/plain"), etFirstName.getText().toString());
        RequestBody lastName = RequestBody.create(MediaType.parse("text/plain"), etLastName.getText().toString());
        RequestBody storeAddress = RequestBody.create(MediaType.parse("text/plain"), etStoreAddress.getText().toString());
        RequestBody storePhone = RequestBody.create(MediaType.parse("text/plain"), etStorePhone.getText().toString());

        // Stays null when no image was picked, and it is passed to updateUserProfile as is.
        MultipartBody.Part body = null;
        if (selectedImageUri != null) {
            try {
                File file = createFileFromUri(selectedImageUri);

                // Теперь file всегда не null, если не было исключений
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                // The form field name "store_image" and the cache file's name are what the server
                // receives for this part.
                body = MultipartBody.Part.createFormData("store_image", file.getName(), requestFile);
            } catch (Exception e) {
                Toast.makeText(requireContext(), "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0435 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                // A failure in decoding or writing aborts the whole save after the toast, so the
                // text changes are not sent on their own either.
                return;
            }
        }

        Call<Void> call = apiService.updateUserProfile(
                "Bearer " + token,
                firstName, lastName, storeAddress, storePhone, body
        );

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // Only a successful reply gets here. The profile is refetched instead of being
                    // copied from the form, so the cache holds the server's values, including the
                    // stored image URL.
                    loadUpdatedUserProfile(token);
                } else {
                    Toast.makeText(appContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0438 \u043f\u0440\u043e\u0444\u0438\u043b\u044f", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(appContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u0435\u0442\u0438: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scales down proportionally so that both sides fit within the bounds. The ratio is the larger
     * of the two overshoots: a 4000x3000 image against 1280x1280 gives max(3.125, 2.34375) =
     * 3.125, which yields 1280x960. An image that already fits is returned as the same object, and
     * the final true argument turns on filtering while scaling.
     */
    private Bitmap scaleBitmapIfNeeded(Bitmap originalBitmap, int maxWidth, int maxHeight) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        if (width > maxWidth || height > maxHeight) {
            float ratio = Math.max((float) width / maxWidth, (float) height / maxHeight);
            int newWidth = Math.round(width / ratio);
            int newHeight = Math.round(height / ratio);

            return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        } else {
            return originalBitmap; // Возвращаем оригинал, если не нужно масштабировать
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled picks; data can also be null when the picker
        // returns nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            selectedImageUri = data.getData();
            // Shows the pick straight from the URI; nothing is uploaded until Save is pressed.
            ivProfileImage.setImageURI(selectedImageUri);

            try {
                // If this fails, selectedImageUri is still kept, so Save tries the conversion
                // again and stops there if it fails again.
                imageFile = createFileFromUri(selectedImageUri);  // Создание файла
            } catch (Exception e) {
                Toast.makeText(requireContext(), "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0435 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Captured once here, while the fragment is attached, so the network callbacks can use it
        // later.
        appContext = requireContext().getApplicationContext();

        ivProfileImage = view.findViewById(R.id.iv_profile_image);
        etFirstName = view.findViewById(R.id.et_first_name);
        etLastName = view.findViewById(R.id.et_last_name);
        etStoreAddress = view.findViewById(R.id.et_store_address);
        etStorePhone = view.findViewById(R.id.et_store_phone);
        btnSave = view.findViewById(R.id.btn_save);
        btnChooseImage = view.findViewById(R.id.btn_choose_image);

        // Загружаем данные из SharedPreferences и отображаем их в соответствующих полях
        loadUserProfile();

        // Обработчик кнопки выбора изображения
        btnChooseImage.setOnClickListener(v -> handleChooseImageClick(v));

        // Обработчик кнопки сохранения изменений
        btnSave.setOnClickListener(v -> handleSaveClick(v));

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty grantResults means the request was interrupted, and that case is treated
            // like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                Toast.makeText(requireContext(), "\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u043d\u0430 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u0445\u0440\u0430\u043d\u0438\u043b\u0438\u0449\u0443 \u043e\u0442\u043a\u043b\u043e\u043d\u0435\u043d\u043e", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
