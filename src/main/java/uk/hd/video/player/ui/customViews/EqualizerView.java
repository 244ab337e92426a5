/*
 * Draws an equalizer as a row of vertical sliders (SeekBars rotated 270°) over grid lines, with a
 * line curve and a gradient-filled area through the thumb positions and frequency labels along the
 * bottom. Callers set the band frequencies and the slider maximum, then call refresh, which
 * rebuilds every child view. onLayout places the sliders and overlays and recomputes the curve and
 * gradient from the thumb bounds. Each slider change redraws the overlays and passes the slider
 * id, used as the band index, with the progress and fromUser flag to the BandListener.
 */
package uk.hd.video.player.ui.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import utils.DensityUtil;

import uk.hd.video.player.R;

public final class EqualizerView extends ViewGroup implements SeekBar.OnSeekBarChangeListener {

	/**
	 * A slider's position in this list equals its id, which is its band index.
	 */
	private final ArrayList<BandSlider> sliders = new ArrayList<>(0);

	private BandListener listener;

	/**
	 * Used as each slider's max when sliders are built, with the initial progress at half of it.
	 */
	private int maxLevel = 50;
	/**
	 * While this is 0, no sliders exist and layout and drawing return early, which also avoids
	 * dividing by zero in layoutSliders.
	 */
	private int bandCount = 0;
	private int progressDrawableRes;
	private int thumbDrawableRes;

	private ArrayList<Integer> frequencies;

	private CurveView curveView;
	private GradientView gradientView;
	private FrequencyLabelView frequencyLabels;

	/**
	 * Styleable entries are read by index: band count, progress drawable, thumb drawable. Sliders
	 * are built only when attributes are present.
	 */
	public EqualizerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EqualizerView, 0, 0);
			try {
				bandCount = typedArray.getInteger(0, bandCount);
				progressDrawableRes = typedArray.getResourceId(1, R.drawable.bg_sbr_equalizer);
				thumbDrawableRes = typedArray.getResourceId(2, R.drawable.bg_sbr_equalizer_thumb);
			} finally {
				typedArray.recycle();
			}
			rebuildSliders();
		}
	}

	/**
	 * Before rotation each slider is laid out horizontally: its length is the view height minus
	 * 60dp and it is centred on its column. Example at density 1 with height 800 and column width
	 * 200: l = -400+100+30 = -270 and r = 400+100-30 = 470, centred at x=100. Rotating it about
	 * its centre makes it stand vertically in the first column. The 40dp thickness is centred 30dp
	 * above mid-height.
	 */
	private void layoutSliders(final int width, final int height) {
		final int widthSpace = width / bandCount;
		final int heightSpace = height / bandCount;

		int l = (-height / 2) + widthSpace / 2 + (int) DensityUtil.dpToPx(getContext(), 30f);
		int r = height / 2 + widthSpace / 2 - (int) DensityUtil.dpToPx(getContext(), 30f);

		for (final BandSlider slider : sliders) {
			final int t = (int) (height / 2 - DensityUtil.dpToPx(getContext(), 20f)) - (int) DensityUtil.dpToPx(getContext(), 30f);
			final int b = (int) (height / 2 + DensityUtil.dpToPx(getContext(), 20f)) - (int) DensityUtil.dpToPx(getContext(), 30f);

			// Moving a slider to the end of the child list draws it above the curve, gradient and
			// label views.
			slider.bringToFront();
			slider.layout(l, t, r, b);

			l += widthSpace;
			r += widthSpace;
		}
	}

	private void rebuildSliders() {
		if (bandCount == 0) return;

		// Without this, a ViewGroup skips onDraw and no grid lines would appear.
		setWillNotDraw(false);

		removeAllViews();

		sliders.clear();
		for (int i = 0; i < bandCount; i++) {
			BandSlider slider = new BandSlider(getContext());
			// The id links the slider to its band for setBandProgress and for the listener
			// callback.
			slider.setId(i);
			slider.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), progressDrawableRes, null));
			slider.setThumb(ResourcesCompat.getDrawable(getResources(), thumbDrawableRes, null));
			slider.setMax(maxLevel);
			slider.setProgress(maxLevel / 2);
			slider.setPadding((int) DensityUtil.dpToPx(getContext(), 20f), 0, (int) DensityUtil.dpToPx(getContext(), 20f), 0);
			slider.setOnSeekBarChangeListener(this);
			sliders.add(slider);
			addView(slider);
		}
		addView(curveView = new CurveView(getContext()));
		addView(gradientView = new GradientView(getContext()));

		frequencyLabels = new FrequencyLabelView(getContext());
		frequencyLabels.setFrequencies(frequencies);
		addView(frequencyLabels);
	}

	private void drawGridLines(final Canvas canvas) {
		final Paint paint = new Paint();
		paint.setColor(ContextCompat.getColor(getContext(), R.color.colorContent));
		paint.setAlpha(50);
		paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1f));
		paint.setStyle(Paint.Style.STROKE);

		final float columnWidth = getWidth() / (float)bandCount;

		float x = columnWidth;
		x -= columnWidth / 2f;

		for (int i = 0; i < bandCount; i++) {
			final Path path = new Path();
			path.moveTo(x , getHeight() - DensityUtil.dpToPx(getContext(), 30f));
			path.lineTo(x, 0);
			if (canvas != null) {
				canvas.drawPath(path, paint);
			}
			x += columnWidth;
		}

		{
			final Path path = new Path();
			path.moveTo(0  , getHeight() / 2f - DensityUtil.dpToPx(getContext(), 30f));
			path.lineTo(getWidth(), getHeight() / 2f - DensityUtil.dpToPx(getContext(), 30f));
			if (canvas != null) {
				canvas.drawPath(path, paint);
			}
		}
	}

	public void refresh() {
		rebuildSliders();
	}

	/**
	 * Finds the slider by id and ignores unknown bands. The resulting progress change reaches
	 * onProgressChanged with fromUser false.
	 */
	public final void setBandProgress(final int band, final int progress) {
		for (final BandSlider slider : sliders) {
			if (slider != null && slider.getId() == band) {
				slider.setProgress(progress);
				return;
			}
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (bandCount != 0) {
			drawGridLines(canvas);
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		if (bandCount == 0) return;

		layoutSliders(getWidth(), getHeight());

		if (curveView != null) {
			curveView.layout(0, 0, getWidth(), getHeight());
			curveView.updateCurve(sliders);
		}

		if (gradientView != null) {
			gradientView.layout(0, 0, getWidth(), getHeight());
			gradientView.updateGradient(sliders);
		}

		if (frequencyLabels != null) {
			// The labels take the bottom 60dp strip.
			frequencyLabels.layout(0, (int) (getHeight() - DensityUtil.dpToPx(getContext(), 60f)), getWidth(), getHeight());
		}
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		if (curveView != null) {
			curveView.updateCurve(sliders);
		}

		if (gradientView != null) {
			gradientView.updateGradient(sliders);
		}

		if (listener != null && seekBar != null) {
			listener.onBandChanged(seekBar.getId(), progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Null lists and lists of three bands or fewer are ignored, keeping the previous count. The
	 * new count applies at the next refresh.
	 */
	public void setBands(final ArrayList<Integer> bands) {
		if (bands != null && bands.size() > 3) {
			this.bandCount = bands.size();
			this.frequencies = bands;
		}
	}

	/**
	 * Applies only to sliders built by a later refresh.
	 */
	public void setMax(final int max) {
		this.maxLevel = max;
	}

	public void setListener(final BandListener bandListener) {
		this.listener = bandListener;
	}

	public BandListener getListener() {
		return this.listener;
	}

	public interface BandListener {

		void onBandChanged(int band, int progress, boolean fromUser);

	}

	/**
	 * Sets the same field as setListener.
	 */
	public void setBandListener(final BandListener bandListener) {
		this.listener = bandListener;
	}

	public static final class CurveView extends View {
		private final Paint paint;
		private final Path path;

		public CurveView(final Context context) {
			super(context);
			paint = new Paint();
			paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
			paint.setStrokeWidth(DensityUtil.dpToPx(context, 5f));
			paint.setStyle(Paint.Style.STROKE);

			path = new Path();
		}

		/**
		 * Each point's x is a column centre: width 1000 with 5 sliders gives 100, 300, 500, 700,
		 * 900. The y value comes from the thumb's centre along the unrotated slider, measured up
		 * from the bottom and adjusted by half the thumb width minus 80dp.
		 */
		public final void updateCurve(final ArrayList sliders) {
			path.reset();

			for (int i = 0; i < sliders.size(); i++) {
				final BandSlider slider = (BandSlider) sliders.get(i);
				final Rect bounds = slider.getThumb().getBounds();

				final float height = bounds.width() / 2
						- (int) DensityUtil.dpToPx(getContext(), 60f)
						- DensityUtil.dpToPx(getContext(), 20f);

				final float columnWidth = (float) getWidth() / sliders.size();
				final float centerX = bounds.centerX();

				if (i == 0) {
					path.moveTo(columnWidth / 2F * (i + 1), getHeight() - centerX + height);
				} else {
					path.lineTo((columnWidth * (i + 1)) - (columnWidth / 2F), getHeight() - centerX + height);
				}
			}

			invalidate();
		}

		@Override
		protected void onDraw(final Canvas canvas) {
			super.onDraw(canvas);
			if (canvas != null) {
				canvas.drawPath(path, paint);
			}
		}
	}

	public static final class GradientView extends View {
		private final Paint paint;
		private final Path path;

		public GradientView(final Context context) {
			super(context);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			path = new Path();
		}

		/**
		 * Builds a closed shape: up from the bottom at the first column centre, through the same
		 * thumb points as the curve, then down to the bottom at the last column centre. It is
		 * filled with a vertical gradient from accent to transparent.
		 */
		public void updateGradient(final ArrayList sliders) {
			path.reset();

			final float columnWidth = getWidth() / (float) sliders.size();

			final float xStart = (getWidth() / (float) sliders.size()) / 2f;
			final float yStart = getHeight();

			path.moveTo(xStart, yStart);

			for (int i = 0; i < sliders.size(); i++) {
				final BandSlider slider = (BandSlider) sliders.get(i);
				final Rect bounds = slider.getThumb().getBounds();

				final int seekBarWidth = (bounds.width() / 2) - (int) DensityUtil.dpToPx(getContext(), 60f) - (int) DensityUtil.dpToPx(getContext(), 20f);
				final float centerX = bounds.centerX();

				final float xPos = i == 0 ? columnWidth / 2f * (i + 1) : (columnWidth * (i + 1)) - (columnWidth / 2f);
				path.lineTo(xPos, getHeight() - centerX + seekBarWidth);
			}

			final float lastX = (getWidth()) - (getWidth()) / (float) sliders.size() / 2f;
			path.lineTo(lastX, yStart);
			path.close();

			paint.setShader(new LinearGradient(
					0, 0, 0, getHeight(),
					ContextCompat.getColor(getContext(), R.color.colorAccent),
					ContextCompat.getColor(getContext(), R.color.colorTransparent),
					Shader.TileMode.MIRROR));

			invalidate();
		}

		@Override
		protected void onDraw(final Canvas canvas) {
			super.onDraw(canvas);
			if (canvas != null) {
				canvas.drawPath(path, paint);
			}
		}
	}

	public static final class FrequencyLabelView extends View {
		private final Paint paint;
		private       ArrayList frequencies;

		public FrequencyLabelView(final Context context) {
			super(context);

			setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBackground));

			paint = new Paint();

			paint.setColor(ContextCompat.getColor(getContext(), R.color.colorContent));
			paint.setAlpha(100);
			paint.setTextSize(DensityUtil.dpToPx(context, 15f));
			paint.setTextAlign(Paint.Align.CENTER);

			refreshLabels();
		}

		private void refreshLabels() {
			invalidate();
		}

		@Override
		protected void onDraw(final Canvas canvas) {
			super.onDraw(canvas);
			if (frequencies == null) return;

			// The view width is split into one column per frequency, and each label is centred in
			// its column at mid-height.
			final int width = getWidth() / (!frequencies.isEmpty() ? frequencies.size() : 3);
			int x = width / 2;
			for (final Object fObject : frequencies) {
				final int f = (int) fObject;
				// Values above 1000 Hz are shown in kHz with one decimal, so 14000 gives
				// "14.0kHz". Values up to and including 1000 stay in Hz, so 60 gives "60Hz".
				final String text = String.format(f > 1000 ? "%.1fkHz" : "%sHz", f > 1000 ? f / 1000d : f);

				if (canvas != null) {
					canvas.drawText(text, x, getHeight() / 2, paint);
					x += width;
				}
			}
		}

		public ArrayList<Integer> getFrequencies() {
			return frequencies;
		}

		public void setFrequencies(final ArrayList<Integer> frequencies) {
			this.frequencies = frequencies;
		}
	}

	public static final class BandSlider extends AppCompatSeekBar {
		public BandSlider(final Context context) {
			super(context);
			configure();
		}

		/**
		 * On press, the parent is asked not to intercept, so an enclosing scroll container cannot
		 * take over a vertical drag; the request is cleared on release. The event is always passed
		 * to the SeekBar's own handling and then consumed.
		 */
		private boolean onSliderTouch(final View view, final MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					performClick();
					view.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					view.getParent().requestDisallowInterceptTouchEvent(false);
					break;
			}
			view.onTouchEvent(event);
			return true;
		}

		public void configure() {
			// A 270° rotation puts the minimum at the bottom and the maximum at the top.
			setRotation(270f);
			setOnTouchListener(this::onSliderTouch);
		}
	}

}
