/*
 * Shows the employee's benefits documents in a list and opens one when the user taps it. onCreate
 * builds an empty documentList that the BenefitsAdapter shares by reference, and loadBenefits then
 * fills it from SaadaAPI and refreshes the adapter. A tap joins MEDIA_URL to the item's document
 * path. openFile then opens a copy already in the app document directory, or downloads the file
 * first under the same name. Each tap also reports the document as opened through
 * Notification_Count_Api, using the employee that onCreate read from AppData.
 */
package com.dravivo.carrefour.benefits;

import com.dravivo.carrefour.api.AppConfig;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.common.BenefitsAdapter;
import com.dravivo.carrefour.models.Document;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.FileUtils;
import com.dravivo.carrefour.util.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BenefitsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = BenefitsActivity.class.getSimpleName();
    /**
     * Read once in onCreate; its rid is sent with every document-opened report, so
     * Notification_Count_Api depends on onCreate having run.
     */
    Employee Emp_details;
    private BenefitsAdapter adapter;
    /**
     * The adapter and the click handler hold this same list, so loadBenefits appends to it rather
     * than replacing it; a new list would leave the adapter showing stale rows.
     */
    private List<Document> documentList;
    private RecyclerView recyclerView;

     /* This is when the user is in the list of benefits document */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefits);
        UIHandlers.finishOnSlideRight(this);
        findViewById(R.id.btn_benefits_back).setOnClickListener(this); /* Back button */
        // Created before the adapter so that the adapter, the click handler and loadBenefits all
        // share one list instance.
        documentList = new ArrayList<>();
        Emp_details = AppData.getEmployee(this);
        recyclerView = findViewById(R.id.rv_benefits);
        adapter = new BenefitsAdapter(documentList, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener()
        {
            /* Opens the tapped document; long clicks are ignored. */
            @Override
            public void onItemClick(View view, int position)
            {
                // When you click on item
                String path = AppConfig.MEDIA_URL+documentList.get(position).getDocumentPath();
                // openFile can return before its download finishes, so the opened report below is
                // sent whether or not the file ends up opening.
                openFile(path);
                /* When document is opened you should call this API */
                Notification_Count_Api(documentList.get(position).getDocRid());
            }

            @Override
            public void onLongItemClick(View view, int position)
            {
            }
        }));
        // Runs last, after the adapter is attached, so the success callback has an adapter to
        // notify.
        loadBenefits();
    }

    private void openFile(final String path)
    {
        /*
         * Opens a benefits document, downloading it into the app
         * document directory first if it is not stored there yet.
         */

        if (path != null && !"".equals(path) && path.contains("/"))
        {
            // Paths that are null, empty or contain no slash never reach here and are ignored
            // silently. The derived name is the key for both the local existence check and the
            // later open after downloading.
            final String fileName = FileUtils.getFileNameFromUrl(path, "/");

            final String localPath = FileUtils.getAppDocumentDir(BenefitsActivity.this) + File.separator;
            if (FileUtils.isFileExistsInAppDocDir(this, fileName))
            {
                // Already stored locally, so no network call and no progress dialog.
                FileUtils.openFile(BenefitsActivity.this, localPath + fileName);
            }
            else
            {
                UIHandlers.showProgressDialog(BenefitsActivity.this, "Downloading...");
                // On success the file is opened from localPath + fileName, so downloadFile is
                // expected to store it there under fileName. The progress dialog is dismissed in
                // both callbacks.
                SaadaAPI.downloadFile(this, fileName, path, new IDataResponse<APIResponse>()
                {
                    @Override
                    public void onSuccess(APIResponse response)
                    {
                        UIHandlers.dismissProgressDialog();
                        UIHandlers.shortToast(BenefitsActivity.this, response.getDescription());
                        FileUtils.openFile(BenefitsActivity.this, localPath + fileName);
                    }

                    @Override
                    public void onError(APIResponse response)
                    {
                        UIHandlers.dismissProgressDialog();
                        UIHandlers.longToast(BenefitsActivity.this, response.getDescription());
                        Log.e(TAG, "onError: " + response.getDescription());
                    }
                });
            }
        }
    }

    private void loadBenefits() {
        UIHandlers.showLoading(this);
        // Passes the benefits document type and 1 as arguments. Results are appended to whatever
        // the list already holds.
        SaadaAPI.getDocumentList(this, Document.DOC_TYPE_BENEFITS, 1, new IDataResponseList<Document>() {
            @Override
            public void onSuccess(List<Document> documents) {
                UIHandlers.hideLoading();
                // A null result leaves the list unchanged, but the adapter is still notified.
                if (documents != null) {
                    documentList.addAll(documents);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(BenefitsActivity.this, response.getDescription());
            }
        });
    }


    @Override
    public void onClick(View v)
    {
        // Only the back button is registered with this listener in onCreate.
        if (v.getId() == R.id.btn_benefits_back)
        {
            this.onBackPressed();
        }
    }

    /**
     * Reports document docRid as opened by the employee loaded in onCreate. Either outcome hides the
     * loading indicator and toasts the server description.
     */
    public void Notification_Count_Api(int docRid)
    {
        UIHandlers.showLoading(BenefitsActivity.this);
        SaadaAPI.COUNT_NOTIFICATION(BenefitsActivity.this, Emp_details.getEmpRid(), docRid,  new IDataResponse<APIResponse>()
        {
            @Override
            public void onSuccess(final APIResponse response)
            {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(BenefitsActivity.this, response.getDescription());

            }

            @Override
            public void onError(APIResponse response)
            {
                UIHandlers.hideLoading();
                // Only the status code is logged; the user sees the server description in the
                // toast.
                Log.e("ErrorCode",String.valueOf(response.getStatus()));
                UIHandlers.shortToast(BenefitsActivity.this, response.getDescription());
            }
        });
    }
}
