/*
 * Shows a view that opens the IFTTT site in a browser when its ad view is tapped, plus a vertical
 * RecyclerView filled by IFTTTAppletsAdapter. ButterKnife binds the list and the click handler in
 * onCreateView. The list gets its layout manager and adapter in onViewCreated, which runs after
 * binding, and the bindings are released in onDestroyView. onStart posts the screen title as a
 * sticky EventBus event.
 */
package tw.evvedor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.lanmeto.log.Debug;

/**
 * 文件功能：第三方平台管理模塊
 */

/**
 * Show User friendly IFTTT instructions,  Navigate to IFTTT in a browser if tapped the view
 * Show a list of IFTTT applets
 */
public class FragmentIFTTTHome extends Fragment {
    @BindView(R.id.iftttAppletsList) RecyclerView iftttAppletsList;

    public Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ifttt_home, container, false);
        // Keep the Unbinder: onDestroyView needs it to drop the view references, since the
        // fragment can outlive its view.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted sticky so a subscriber that registers after this call still receives the latest
        // title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.ifttt)));
    }

    @OnClick(R.id.ifttt_ad)
    public void onViewClicked() {
        // Navigate to IFTTT
        Context context = getContext();
        // getContext() is null when the fragment is not attached to a host; then only a
        // precondition failure is logged and no browser is opened.
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://ifttt.com/example_user"));
        context.startActivity(browserIntent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }
        IFTTTAppletsAdapter iftttAppletsAdapter = new IFTTTAppletsAdapter(context);
        iftttAppletsList.setLayoutManager(new LinearLayoutManager(context));
        iftttAppletsList.setAdapter(iftttAppletsAdapter);
    }
}
