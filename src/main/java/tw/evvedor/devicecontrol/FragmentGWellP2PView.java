/*
 * Hosts a P2PView inflated from a layout and wires it to the rest of the app. The device uid
 * travels in the "Uid" argument set by newInstance and is read back in onViewCreated.
 * onViewCreated then forwards clicks and window attach/detach events, and the fragment's own
 * onResume/onPause, to listeners the host may set at any time. When the connection registered for
 * that uid is a GWellDoorBellConnection, the view is passed to it as the P2P callback target.
 * ButterKnife binds the view in onCreateView and clears it in onDestroyView.
 */
package tw.evvedor.devicecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.p2p.core.P2PView;

import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.lanmeto.log.Debug;

public class FragmentGWellP2PView extends Fragment
{
    /**
     * Device uid read from the arguments in onViewCreated; stays null until then.
     */
    public String uid = null;

    public interface ILifecycleChangeListener
    {
        void onResume();
        void onPause();
    }

    /**
     * Puts the uid in the argument bundle rather than in a field because the bundle is kept when
     * the system recreates the fragment.
     */
    public static FragmentGWellP2PView newInstance(String uid)
    {
        Bundle bundle = new Bundle();
        bundle.putString("Uid", uid);
        FragmentGWellP2PView ret = new FragmentGWellP2PView();
        ret.setArguments(bundle);
        return ret;
    }

    @BindView(R.id.p2pView)
    P2PView p2pView;

    /**
     * Optional; when null the fragment's resume and pause are not relayed.
     */
    public ILifecycleChangeListener lifecycleListener;

    public Unbinder unbinder = null;

    public P2PView getP2pView()
    {
        return p2pView;
    }

    public void setLifecycleChangeListener(ILifecycleChangeListener listener)
    {
        lifecycleListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_gwell_p2p_view, container,false);
        // Keeps the Unbinder so onDestroyView can null p2pView again.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // After this p2pView is null until the next onCreateView, so getP2pView returns null
        // between views.
        unbinder.unbind();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(lifecycleListener != null)
            lifecycleListener.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(lifecycleListener != null)
            lifecycleListener.onResume();
    }

    public View.OnClickListener clickListener;
    public void setClickListener(View.OnClickListener l) { clickListener = l; }

    /**
     * Reads clickListener at click time, so a listener set after the view exists still takes
     * effect.
     */
    private void dispatchClick(View v) { if(clickListener != null) clickListener.onClick(v); }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments() != null) {
            uid = getArguments().getString("Uid");
        }
        else
        {
            Debug.invalidPrecondition();
        }

        p2pView.setOnClickListener(v -> this.dispatchClick(v));
        // The wrapper looks up attachStateListener on each event, so it can be set or replaced
        // later; with none set the events are dropped.
        p2pView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if(attachStateListener != null)
                    attachStateListener.onViewAttachedToWindow(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if(attachStateListener != null)
                    attachStateListener.onViewDetachedFromWindow(v);
            }
        });

        // Only a GWellDoorBellConnection gets the view; a null connection or any other connection
        // type leaves it unregistered.
        IConnection iConnection = PKApplication.getConnectionByUid(uid);
        if(iConnection instanceof GWellDoorBellConnection) {
            if(p2pView != null)
                ((GWellDoorBellConnection)iConnection).setGWellP2PViewCallBack(p2pView);
            else
                Debug.invalidPrecondition();
        }
    }

    public View.OnAttachStateChangeListener attachStateListener;
    public void setAttachStateChangeListener(View.OnAttachStateChangeListener l)
    {
        attachStateListener = l;
    }
}
