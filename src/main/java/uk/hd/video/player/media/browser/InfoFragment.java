/*
 * Shows a full-screen message whose icon, texts and optional button come from the arguments that
 * newInstance packs into a Bundle. onCreate reads them back, and onCreateView picks the icon by
 * type, then keeps it pulsing by chaining a zoom-in and a zoom-out animation that start each
 * other. Type 4 also shows a button that asks MainActivity to request missing permissions.
 */
package uk.hd.video.player.media.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.PermissionInfoBinding;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.util.DrawableTinter;

public class InfoFragment extends Fragment {
	private WeakReference<MainActivity> activityRef;
	private int infoType;
	private String infoMessage;
	private String slideShowText;
	private Animation zoomInAnimation;
	private Animation zoomOutAnimation;
	private PermissionInfoBinding binding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();

		if (arguments != null) {
			// Missing arguments leave type 0, which still animates the layout's own icon, and both
			// texts null, which show as empty.
			infoType = arguments.getInt("type", 0);
			infoMessage = arguments.getString("info_message", null);
			slideShowText = arguments.getString("info_slide_show", null);
		}

		// The host must be MainActivity; the cast fails for any other.
		activityRef = new WeakReference<>((MainActivity) getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_info, container, false);
		zoomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
		zoomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);

		// type 3 leaves the icon untouched and not animated
		if (infoType != 3) {
			// Types 1 and 4 show the error icon, 2 a not-found icon tinted with the theme content
			// color, and other values keep the layout's icon.
			switch (infoType) {
				case 1:
					binding.icon.setImageResource(R.drawable.ic_error);
					break;
				case 2:
					binding.icon.setImageDrawable(DrawableTinter.tint(activityRef.get().getResources().getDrawable(R.drawable.ic_not_found),
							activityRef.get().getThemedContentColor()));
					break;
				case 4:
					binding.icon.setImageResource(R.drawable.ic_error);
					binding.button.setVisibility(View.VISIBLE);
					setupClickListener();
					break;
			}
			binding.icon.startAnimation(zoomInAnimation);
			// The listeners are added right after the first zoom-in starts and before it ends, so
			// its end starts zoom-out and each end then starts the other; nothing in this class
			// stops the loop.
			setupAnimations();
		}

		binding.longInfo.setText(infoMessage == null ? "" : infoMessage);
		binding.shortInfo.setText(slideShowText == null ? "" : slideShowText);
		return binding.getRoot();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Null texts are allowed; onCreateView shows them as empty strings.
	 */
	public static InfoFragment newInstance(int infoType, String infoMessage, String slideShowText) {
		InfoFragment fragment = new InfoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", infoType);
		bundle.putString("info_message", infoMessage);
		bundle.putString("info_slide_show", slideShowText);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void setupAnimations() {
		zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				binding.icon.startAnimation(zoomOutAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				binding.icon.startAnimation(zoomInAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	private void setupClickListener() {
		// The click is passed to MainActivity, which handles the permission request.
		binding.button.setOnClickListener(v -> activityRef.get().requestMissingPermissions());
	}
}
