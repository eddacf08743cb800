/*
 * Base fragment that inflates the layout from getLayoutId and binds views to it, then creates a
 * main-thread handler and a looper thread before calling initViews, initData and initListeners in
 * that order. onDestroyView unbinds the views and quits that thread. Helpers launch screens with
 * the "intend_data" extra, show toasts only while the fragment is attached, and log out to
 * LoginActivity in a fresh task.
 */
package com.lemon.coolchat.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.handler.MessageCallback;
import com.lemon.coolchat.handler.SafeHandler;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.PrefsStore;

/**
 *Fragment基类
 */


public abstract class BaseFragment extends Fragment implements View.OnClickListener, MessageCallback {
    /**
     * Set in onCreateView; null-checked in onDestroyView.
     */
    Unbinder unbinder;
    protected SafeHandler<BaseFragment> handler;
    private HandlerThread looperThread;
    /**
     * Called before initData and initListeners, with the freshly inflated root view.
     */
    protected abstract void initViews(View v, Bundle savedInstanceState);
    protected abstract void initListeners();
    protected abstract void initData();
    protected abstract int getLayoutId();

    @Override
    public void handleMessage(Message msg) {
        handler.handleMessage(msg);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hook that subclasses can override; it runs on every attach, right after the framework's
        // own attach.
        onAttachReady();
    }
    public void onAttachReady(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager adds the view to the container itself, so it is not attached here.
        View v = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this,v);
        handler = new SafeHandler<>(this);

        // Each onCreateView starts a new looper thread, quit in onDestroyView; the handler built on
        // it is not kept in any field.
        HandlerThread thread = new HandlerThread(getClass().getName());
        thread.start();
        new SafeHandler<>(this, thread.getLooper());
        looperThread = thread;
        initViews(v, savedInstanceState);

        initData();
        initListeners();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Assigned in every onCreateView, so it is set whenever a view was created.
        looperThread.quit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void openActivity(Class<?> openClass) {
        Intent intent = new Intent(getActivity(), openClass);
        startActivity(intent);
    }

    /**
     * The data is added even when null, under the same key BaseActivity uses.
     */
    public void openActivityWithData(Class<?> openClass, String data) {
        Intent intent = new Intent(getActivity(), openClass);
        intent.putExtra("intend_data", data);
        startActivity(intent);
    }

    public void showToast(final String message) {
        // Skipped when the fragment is detached, because getActivity would then be null.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Unlike the activity version, this logs out of signalling without checking whether it is
     * online, and it leaves the messaging and social sign-ins untouched.
     */
    protected void logout(Context context) {
        PrefsStore.getInstance().clearAll();
        CacheUtil.put("account", "",0);
        AgoraSignalManager.getInstance().logout();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


}
