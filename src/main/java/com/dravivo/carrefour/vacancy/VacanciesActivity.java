package com.dravivo.carrefour.vacancy;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.common.DocumentAdapter;
import com.dravivo.carrefour.models.Document;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the vacancy documents. A row's view action opens the document (downloading it first when
 * it is not stored yet) and reports the open; its apply action asks for confirmation and sends
 * the application.
 */
public class VacanciesActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = VacanciesActivity.class.getSimpleName();

    private Employee empDetails;
    private DocumentAdapter adapter;
    private final List<Document> documentList = new ArrayList<>();
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacancies);
        UIHandlers.finishOnSlideRight(this);
        findViewById(R.id.btn_vacancies_back).setOnClickListener(this);
        empDetails = AppData.getEmployee(this);

        RecyclerView recyclerView = findViewById(R.id.rv_vacancies);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list object, so loading refills it in place.
        adapter = new DocumentAdapter(documentList, this);
        recyclerView.setAdapter(adapter);
        loadVacancies();
    }

    private void loadVacancies() {
        UIHandlers.showLoading(this);
        SaadaAPI.getDocumentList(this, Document.DOC_TYPE_VACANCY, 1, new IDataResponseList<Document>() {
            @Override
            public void onSuccess(List<Document> documents) {
                UIHandlers.hideLoading();
                documentList.clear();
                if (documents != null) {
                    documentList.addAll(documents);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(VacanciesActivity.this, response.getDescription());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_vacancies_back) {
            onBackPressed();
        }
    }

    /**
     * View action of a row: opens the document at path (relative to the media folder) and
     * reports document docRid as opened by the current employee.
     */
    public void Notification_Count_Api(int docRid, String path) {
        if (path != null && !"".equals(path.trim())) {
            openDocument(AppConfig.MEDIA_URL + path);
        }
        if (empDetails == null) {
            return;
        }
        UIHandlers.showLoading(this);
        SaadaAPI.COUNT_NOTIFICATION(this, empDetails.getEmpRid(), docRid, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(VacanciesActivity.this, response.getDescription());
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                Log.e(TAG, "Notification_Count_Api: " + response.getStatus());
                UIHandlers.shortToast(VacanciesActivity.this, response.getDescription());
            }
        });
    }

    /**
     * Opens the file at url from the app document folder, downloading it there first when it is
     * not stored yet. The local copy is keyed by the file name only.
     */
    private void openDocument(String url) {
        if (!url.contains("/")) {
            return;
        }
        final String fileName = FileUtils.getFileNameFromUrl(url, "/");
        if (fileName == null || "".equals(fileName.trim())) {
            return;
        }
        final String localPath = FileUtils.getAppDocumentDir(this) + File.separator;
        if (FileUtils.isFileExistsInAppDocDir(this, fileName)) {
            FileUtils.openFile(this, localPath + fileName);
            return;
        }
        UIHandlers.showProgressDialog(this, "Downloading...");
        SaadaAPI.downloadFile(this, fileName, url, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.dismissProgressDialog();
                UIHandlers.shortToast(VacanciesActivity.this, response.getDescription());
                // The download task reports a failed write as success with a non-zero status.
                if (response.isSuccessful()) {
                    FileUtils.openFile(VacanciesActivity.this, localPath + fileName);
                }
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.dismissProgressDialog();
                UIHandlers.longToast(VacanciesActivity.this, response.getDescription());
                Log.e(TAG, "openDocument: " + response.getDescription());
            }
        });
    }

    /**
     * Apply action of a row: asks to confirm applying for the vacancy title (uploaded on date).
     */
    public void showPopup(final int position, String title, String date, final int docRid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_confirm_apply, null);
        Button btNo = view.findViewById(R.id.bt_no);
        Button btYes = view.findViewById(R.id.bt_yes);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                applyForVacancy(position, docRid);
            }
        });
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the application for vacancy docRid; on success the row at position shows as applied.
     */
    private void applyForVacancy(final int position, int docRid) {
        UIHandlers.showLoading(this);
        SaadaAPI.applyVacancy(this, docRid, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(VacanciesActivity.this, response.getDescription());
                documentList.get(position).setApplied(true);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                Log.e(TAG, "applyForVacancy: " + response.getStatus());
                UIHandlers.shortToast(VacanciesActivity.this, response.getDescription());
            }
        });
    }
}
