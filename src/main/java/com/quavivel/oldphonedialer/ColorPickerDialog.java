/*
 * Shows a dialog for picking a color, with a hue ring, a center swatch and a black-to-hue-to-white
 * bar below the ring. Dragging on the ring sets the hue, and dragging on the bar picks a shade
 * from that bar. Pressing inside the center circle and releasing there passes the previewed color
 * to the caller's listener and closes the dialog. The view keeps two colors: centerPaint holds the
 * previewed color and selectedPaint holds the last hue from the ring. onDraw rebuilds the bar
 * gradient from selectedPaint each frame, and touch handling reads the same satColors stops.
 */
package com.quavivel.oldphonedialer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {

	private OnColorSelectedListener listener;
	private int initialColor;
	public static interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	public ColorPickerDialog(Context context,
			OnColorSelectedListener listener, int initialColor) {
		super(context);

		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The wrapper forwards the color first and then dismisses, so the caller's listener runs
		// while the dialog is still open.
		ColorWheelView myView = new ColorWheelView(getContext(),new OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				listener.onColorSelected(color);
				ColorPickerDialog.this.dismiss();
			}
		}, initialColor);
		setContentView(myView);
		setTitle(R.string.color_pick);
	}

	private static class ColorWheelView extends View {
		/**
		 * Fixed pixel geometry: onMeasure sizes the view to 220 by 270, and every drawing and hit
		 * test is measured from this center.
		 */
		private static int centerX = 110;
		private static int centerY = 100;
		private OnColorSelectedListener listener;
		private Paint centerPaint,selectedPaint;
		private Paint huePaint,saturationPaint;
		private boolean centerPressed;
		private boolean touchInCenter;
		private boolean touchBelowCenter;
		
		/**
		 * The first and last stops are both red, so the sweep closes around the ring without a
		 * seam, and colorAt can map any angle fraction onto these seven stops.
		 */
		private final int[] hueColors = new int[] {
		        0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
		        0xFFFFFF00, 0xFFFF0000
		};
		private int[] satColors;
		ColorWheelView(Context context, OnColorSelectedListener listener, int initialColor) {
			super(context);
			this.listener = listener;
			
			// Centered at the origin because onDraw translates the canvas to the view center
			// before drawing the ring.
			Shader hueShader = new SweepGradient(0, 0, hueColors, null);
			huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			huePaint.setShader(hueShader);
			huePaint.setStyle(Paint.Style.STROKE);
			huePaint.setStrokeWidth(32);
			satColors = buildGradientColors(initialColor);
			// The gradient spans x from 0 to 2*centerX, which is the same span as the bar drawn
			// after onDraw shifts the canvas back by -centerX.
			Shader satShader = new LinearGradient(0, 0, centerX*2, 0, satColors, null, Shader.TileMode.CLAMP);
	        saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        saturationPaint.setStyle(Paint.Style.STROKE);
	        saturationPaint.setShader(satShader);
	        saturationPaint.setStrokeWidth(32);
	        
			centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint.setColor(initialColor);
			centerPaint.setStrokeWidth(6);
			selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			selectedPaint.setColor(initialColor);
			selectedPaint.setStrokeWidth(6);
		}

		/**
		 * Linear blend of one channel, rounded: start 0, end 255 and fraction 0.5 give 0 +
		 * round(127.5) = 128.
		 */
		private int interpolateChannel( int start_channel, int end_channel, float fractional ){
		    return start_channel + Math.round( fractional*( end_channel - start_channel ) );
		} 		
		
		/**
		 * Maps position 0..1 onto the stops. With seven stops and position 0.25, index_fraction is
		 * 1.5, so it blends stop 1 (0xFFFF00FF) and stop 2 (0xFF0000FF) at 0.5: red becomes 255 +
		 * round(-127.5) = 128, giving 0xFF8000FF.
		 */
		private int colorAt(int[] colorStops, float position){
		    // Clamping both ends keeps index+1 inside the array when position reaches 1.
		    if(position <= 0.0) return colorStops[0];
		    if(position >= 1.0) return colorStops[colorStops.length - 1];
		    float index_fraction = position*(colorStops.length - 1);
		    int index = (int)index_fraction;
		    float fraction = index_fraction - index;
		    int start_color = colorStops[index];
		    int end_color = colorStops[index+1];		        
		    int a = interpolateChannel( Color.alpha(start_color), Color.alpha(end_color), fraction );
		    int r = interpolateChannel( Color.red(start_color), Color.red(end_color), fraction );
		    int g = interpolateChannel( Color.green(start_color), Color.green(end_color), fraction );
		    int b = interpolateChannel( Color.blue(start_color), Color.blue(end_color), fraction );
		    return Color.argb( a, r, g, b );		        
		}
		
		private int[] buildGradientColors( int solid_color ){
		    // For pure black or pure white the middle stop would repeat an end stop, so a two-stop
		    // gradient is used instead.
		    if( solid_color == 0xFF000000 || solid_color == 0xFFFFFFFF ){
		        return new int[]{ 0xFF000000, 0xFFFFFFFF };
		    }else{
		        return new int[]{ 0xFF000000, solid_color, 0xFFFFFFFF };
		    }
		}
		
		
		@SuppressLint("DrawAllocation")
		@Override
		protected void onDraw(Canvas canvas) {
			// r = 100 - 16 = 84, so the outer edge of the 32-px stroke touches the top of the
			// view.
			float r = centerY - huePaint.getStrokeWidth() * 0.5f;
			
			canvas.translate(centerX, centerY);
			canvas.drawOval(new RectF(-r, -r, r, r), huePaint);
			canvas.drawCircle(0, 0, 32, centerPaint);
		    // The outline around the swatch appears only while a gesture that began in the center
		    // is active. It is opaque while the finger is inside and half transparent once the
		    // finger is dragged out.
		    if (touchInCenter) {
		        int c = centerPaint.getColor();
		        centerPaint.setStyle(Paint.Style.STROKE);
		        if (centerPressed) {
		            centerPaint.setAlpha(0xFF);
		        } else {
		            centerPaint.setAlpha(0x80);
		        }
		        canvas.drawCircle(0, 0,
		                32 + centerPaint.getStrokeWidth(),
		                centerPaint);
		        centerPaint.setStyle(Paint.Style.FILL);
		        // setAlpha changed the paint's color, so the saved color is restored to keep the
		        // fill at full alpha.
		        centerPaint.setColor(c);
		    }
			
			// Rebuilt on every draw so the bar follows the latest hue chosen on the ring.
			satColors = buildGradientColors(selectedPaint.getColor());
			Shader satShader = new LinearGradient(0, 0, centerX*2, 0, satColors, null, Shader.TileMode.CLAMP);
			saturationPaint.setShader(satShader);
			// After this shift the origin is at (0, centerY), so the bar sits at y = 100 + 84 + 50
			// = 234, inside the 270-px height.
			canvas.translate(-centerX, 0);
			canvas.drawLine(0, r+50, 2*centerX, r+50, saturationPaint);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(centerX * 2, centerY * 2 + 70);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - centerX;
			float y = event.getY() - centerY;
			// Radius 32 matches the swatch circle drawn in onDraw.
			boolean inCenter = Math.sqrt(x * x + y * y) <= 32;
			// y is relative to the center, so this is true only more than 100 px below the center,
			// which covers the bar at 234 px.
			boolean inSat = y>centerY;
			switch (event.getAction()) {
			// Where the press starts fixes the mode for the whole gesture: center, bar, or ring.
			case MotionEvent.ACTION_DOWN:
			    touchInCenter = inCenter;
			    touchBelowCenter = inSat;
				if(touchInCenter)
				{
				    centerPressed = true;
				    break;
				}
				// a press outside the center falls through and is ignored
			case MotionEvent.ACTION_UP:
				// A color is reported only when the gesture began in the center and also ends
				// inside it.
				if(!touchInCenter)
				{
					return true;
				}
				if (inCenter) {
					listener.onColorSelected(centerPaint.getColor());
				}
				touchInCenter = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if(touchInCenter)
				{
			          // While a center gesture is active, the view redraws only when the finger
			          // crosses the circle's edge.
			          if (centerPressed != inCenter) {
			            centerPressed = inCenter;
			          } else {
			            return true;
			          }				
				}				
				if(!touchInCenter && !touchBelowCenter)
				{
					// View y grows downward, so a point straight below the center gives π/2, which
					// becomes unit 0.25 and mixes magenta with blue.
					float angle = (float) Math.atan2(y, x);
					// need to turn angle [-PI ... PI] into unit [0....1]
					float unit = angle / 6.283185f;
					if (unit < 0) {
						unit += 1;
					}

					int color = colorAt(hueColors,unit);
					centerPaint.setColor(color);
					selectedPaint.setColor(color);
				}
				if(!touchInCenter && touchBelowCenter)
				{
					// centerX + x is the raw touch x, clamped to 0..220. For example, a raw x of
					// 55 gives fraction 0.25.
					float Xposition = Math.max(0, Math.min(centerX*2,centerX + x));
					float fraction = Xposition/ (centerX*2);
					// Only the preview changes here; selectedPaint keeps the hue so the bar's
					// gradient does not shift under the finger.
					centerPaint.setColor(colorAt(satColors, fraction));	
				}				
				break;
			default:
				return true;
			}
			invalidate();
			return true;
		}
	}
}
