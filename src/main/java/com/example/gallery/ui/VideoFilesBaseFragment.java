/*
 * Base for fragments that list video buckets. onStart creates a main-thread Handler and registers
 * a ContentObserver on external video media, and the observer restarts loading each time that
 * media changes. Each load runs the subclass's fetchFromCursor on a background thread and then
 * posts FETCH_COMPLETED. The handler calls fetchCompleted while the list has no adapter and
 * notifyAdapter after that. onStop stops the thread, unregisters the observer and drops the
 * handler, so loads run only between onStart and onStop.
 */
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
import com.example.gallery.adapter.CustomVideoSelectBucketAdapter;
import com.example.gallery.utility.Utils;

public abstract class VideoFilesBaseFragment extends Fragment {
    /**
     * Created in onStart and set to null in onStop.
     */
    protected Handler handler;
    protected ContentObserver observer;
    /**
     * The current load. loadFiles stops the previous one before starting another.
     */
    protected Thread thread;
    protected Utils utils;
    protected CustomVideoSelectBucketAdapter adapter;
    protected RecyclerView  recyclerView, recyclerViewSelected;
    protected ProgressBar progressBar;
    protected TextView txtNoItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = Utils.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout frag_photos is used here for the video list too.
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
        // The no-argument Handler binds to the calling thread's Looper. onStart runs on the main
        // thread, so these cases update views there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FETCH_STARTED: {
                        // Sent only on loads that start with no adapter, so reloads keep the list
                        // visible.
                        progressBar.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                    }

                    case FETCH_COMPLETED: {
                        progressBar.setVisibility(View.GONE);
                        // Only the first completed load sets up the list; later reloads leave an
                        // attached adapter in place and tell it of the new data.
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

        // The observer is built on the handler, so onChange runs on the main thread. Each media
        // change starts a fresh load.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadFiles();
            }
        };

        // With notifyForDescendants false, only notifications for this exact URI reach the
        // observer.
        getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                false, observer);
        // Initial load. Later loads come from the observer.
        loadFiles();
    }

    /**
     * *************************************
     * Load Data
     * *************************************
     */

    private void loadFiles() {
        // Stopping first keeps two threads from running fetchFromCursor at once.
        abortLoading();
        thread = new Thread(new ImageLoaderRunnable());
        thread.start();
    }

    private void abortLoading() {
        // The interrupt is only a request. join then blocks the caller until run returns, since
        // fetchFromCursor may not check for it.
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
        // The thread is joined before the handler is set to null, because the runnable calls
        // handler.obtainMessage.
        abortLoading();
        getActivity().getContentResolver().unregisterContentObserver(observer);
        observer = null;

        if (handler != null) {
            // Drops queued messages so that no view updates arrive after the fragment has stopped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void notifyAdapter(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * *****************************
     * MESSAGE CODES
     * *****************************
     */

    private final int FETCH_STARTED = 2001;
    /**
     * These values are used only as Message.what codes and only need to differ.
     */
    private final int FETCH_COMPLETED = 2002;


    /**
     * *****************************
     * RUNNABLE
     * *****************************
     */

    private class ImageLoaderRunnable implements Runnable {

        @Override
        public void run() {
            // Lowers this thread's priority so loading competes less with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Moves the current Thread into the background
            if (adapter == null) {
                Message message = handler.obtainMessage();
                message.what = FETCH_STARTED;
                message.sendToTarget();
            }

            // Thread.interrupted clears the flag. A load interrupted before fetching posts
            // nothing.
            if (!Thread.interrupted()) {
                fetchFromCursor();
                Message message = handler.obtainMessage();
                message.what = FETCH_COMPLETED;
                message.sendToTarget();

                if (Thread.interrupted())
                    return;
            }
        }
    }


    /**
     * *****************************
     * ABSTRACT METHODS
     * *****************************
     */

    protected abstract void fetchFromCursor();

    /**
     * Runs on the main thread whenever recyclerView has no adapter at completion. If it attaches
     * none, the next completed load calls it again.
     */
    protected abstract void fetchCompleted();

}
