package com.example.gallery.ui;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.gallery.R;
import com.example.gallery.adapter.CustomImageSelectBucketAdapter;
import com.example.gallery.utility.Utils;

/**
 * The image counterpart of VideoFilesBaseFragment: loads media on a worker thread and reloads
 * whenever external image media changes; subclasses supply the query in fetchFromCursor and the list
 * setup in fetchCompleted.
 */
public abstract class PhotoFilesBaseFragment extends Fragment {
    protected Handler handler;
    protected ContentObserver observer;
    protected Thread thread;
    protected Utils utils;
    protected CustomImageSelectBucketAdapter adapter;
    protected RecyclerView recyclerView, recyclerViewSelected;
    protected ProgressBar progressBar;
    protected TextView txtNoItems;

    private final int FETCH_STARTED = 2001;
    private final int FETCH_COMPLETED = 2002;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = Utils.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_photos, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerViewSelected = view.findViewById(R.id.recyclerViewSelected);
        progressBar = view.findViewById(R.id.progressBar);
        txtNoItems = view.findViewById(R.id.txtNoItems);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FETCH_STARTED: {
                        progressBar.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                    }

                    case FETCH_COMPLETED: {
                        progressBar.setVisibility(View.GONE);
                        if (recyclerView.getAdapter() == null)
                            fetchCompleted();
                        else
                            notifyAdapter();
                        break;
                    }

                    default:
                        super.handleMessage(msg);
                }
            }
        };

        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadFiles();
            }
        };

        getActivity().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, observer);
        loadFiles();
    }

    private void loadFiles() {
        abortLoading();
        thread = new Thread(new ImageLoaderRunnable());
        thread.start();
    }

    private void abortLoading() {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        abortLoading();
        getActivity().getContentResolver().unregisterContentObserver(observer);
        observer = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class ImageLoaderRunnable implements Runnable {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (adapter == null) {
                Message message = handler.obtainMessage();
                message.what = FETCH_STARTED;
                message.sendToTarget();
            }

            if (!Thread.interrupted()) {
                fetchFromCursor();
                Message message = handler.obtainMessage();
                message.what = FETCH_COMPLETED;
                message.sendToTarget();
            }
        }
    }

    protected abstract void fetchFromCursor();

    /**
     * Called on the main thread after a load completes, only while recyclerView has no adapter.
     */
    protected abstract void fetchCompleted();
}
