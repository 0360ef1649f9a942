/*
 * Draws a progress value as a touch-adjustable bar. The bar is vertical when the measured width is
 * less than the height and horizontal otherwise, and it is shown either as a solid rounded bar or
 * as a row of growing marks. onMeasure stores the size and rebuilds the four gradient shaders
 * through UpdateGradient. onDraw picks the enabled or disabled shader pair and paints the
 * remaining part before the proceeded part. onTouchEvent turns a single pointer's position into a
 * value through setProgress, which clamps it, redraws and notifies the listener. A long hold or a
 * multi-pointer touch raises onLongClicked once per gesture and blocks value changes until the
 * gesture ends.
 */
package welretro.CommonCtrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Orientation is not stored; it is decided again in onMeasure, onDraw, onTouchEvent and
 * UpdateGradient by comparing mWidth with mHeight.
 */
public class ZoomView extends View 
{
	/**
	 * onValueChanged runs on every setProgress call, even when the clamped value equals the
	 * current one; fromUser is true only for touch input.
	 */
	public interface OnZoomViewValueChanged
	{
		public void onValueChanged( boolean fromUser );
		public void onLongClicked();
	}

	
	 //width of Bar
	private final static int WIDTH = 10;
	
	//solid bars
	static public final int SOLIDBAR = 0;
	
	//volume-bars
	static public final int VOLUMEBAR = 1;
	
	//transparent grey  
	  private final static int REMAIN = Color.argb(128, 49, 49, 49);
	  
	  //transparent green
	  private final static int PROCEED = Color.argb(128, 22, 237, 72);
	 
	
	/**
	 * The width of the progress line for this Bar
	 */
	private int mWidth = WIDTH;
	
	//The height of the progress line for this Bar
	private int mHeight;
	
	
	//The type of the bar
	private int mTypeBar = VOLUMEBAR;

	//Indicates whether or not to inverse the display
	private boolean m_bInverse= true; 

	//The current progress, between 0 and {@link #mMax}
	private int mProgress = 0;

	//The maximum progress
	private int mMax = 100;  

	/**
	 * Base colors: UpdateGradient puts each one at full alpha in the middle of its gradient and at
	 * a quarter of that alpha at the edges.
	 */
	private int mProceedColor = PROCEED;
	private int mRemainColor = REMAIN;
	
	//The receiver of the slider value changes
	private OnZoomViewValueChanged m_iValueChanged = null;

	/**
	 * Set by a long click. It blocks value changes until ACTION_UP or ACTION_CANCEL clears it.
	 */
	private boolean m_bLongClick = false; 
	/**
	 * Gates only the hold-based long click; the multi-pointer path in onTouchEvent ignores this
	 * flag.
	 */
	private boolean m_bLongClickEnable = false; 
	
	//the paint used to render this Bar
	private Paint m_cPaint = new Paint();

	//color gradient for the Proceed area of the bar
	private LinearGradient m_cGradientProceed = new LinearGradient( 0, 0, 1, 1, new int[] { 0, 0 }, null, Shader.TileMode.REPEAT);
	/**
	 * These 1x1 shaders with zero colors give onDraw a non-null shader until onMeasure calls
	 * UpdateGradient and replaces all four.
	 */
	private LinearGradient m_cGradientRemain = new LinearGradient( 0, 0, 1, 1, new int[] { 0, 0 }, null, Shader.TileMode.REPEAT);
	private LinearGradient m_cGradientProceedDis = new LinearGradient( 0, 0, 1, 1, new int[] { 0, 0 }, null, Shader.TileMode.REPEAT);
	private LinearGradient m_cGradientRemainDis = new LinearGradient( 0, 0, 1, 1, new int[] { 0, 0 }, null, Shader.TileMode.REPEAT);
	
	/**
	 * Number of mark steps in a volume bar; full progress lights 20 marks, and each step is one
	 * twentieth of the bar's length.
	 */
	private final static float MAXMARKS = 20f;
	
	/**
	 * An arbitrary delay on click reaction
	 */
	private long m_nReactionDelay = 0;
	
/**
 * Affects only the hold-based long click, which fires after 3000 ms plus the reaction delay.
 */
public void EnableLongClick( boolean bEnable )
{
	m_bLongClickEnable = bEnable;
	Log.e("ZoomView", "Long clickable enabled="+String.valueOf(m_bLongClickEnable) );
}
	
/**
 * Compared in onTouchEvent with event time minus down time, both in milliseconds; until this much
 * time has passed, touches neither change the value nor trigger a multi-pointer long click.
 */
public void setReactionDelay( long lDelay )
{
	m_nReactionDelay = lDelay; 
}
public long getReactionDelay()
{
	return m_nReactionDelay;
}


public boolean getInverse()
{
	return m_bInverse;
}
/**
 * Only the volume-bar drawing reads this flag; a redraw is requested only when the value actually
 * changes.
 */
public synchronized void setInverse( boolean bInverse )
{
	if( m_bInverse != bInverse )
	{
		m_bInverse = bInverse;
		invalidate();
	}
}


public int getBarType()
{
	return mTypeBar;
}
public synchronized void setBarType( int nBarType )
{
	if( mTypeBar != nBarType )
	{
		mTypeBar = nBarType;
		invalidate();
	}
}

public int getProceedColor()
{
	return mProceedColor;
}
/**
 * Rebuilds all four shaders from the current size; the new color shows on the next redraw.
 */
public synchronized void setProceedColor( int nColor )
{
	mProceedColor = nColor;
	UpdateGradient();
}
public int getRemainColor()
{
	return mRemainColor;
}
public synchronized void setRemainColor( int nColor )
{
	mRemainColor = nColor;
	UpdateGradient();
}

/**
 * Set an object at subscription for value changes
 */
public void setOnZoomViewValueChanged( OnZoomViewValueChanged iListener )
{
	m_iValueChanged = iListener;
}


/**
* Return the current progress
*/
public synchronized int getProgress()
{
		return mProgress;
}
/**
* Set the current progress to the specified value.
*/
public synchronized void setProgress( int progress )
{
	setProgress( progress, false );
}

/**
 * Clamps to the range 0 to mMax; for example, -1 from a zero-sized view becomes 0. The view
 * redraws only on a real change, but the listener is called every time.
 */
private synchronized void setProgress( int progress, boolean bFromUser )
{
		if( progress < 0 )
			progress = 0;
		if( progress > mMax )
			progress = mMax;
		if( progress != mProgress )
		{
			mProgress = progress;
			refreshProgress();
		}
		if( m_iValueChanged != null )
			m_iValueChanged.onValueChanged( bFromUser );
}

/**
* Set the max progress to the specified value
*/
public synchronized void setMax(int max) 
{
			// Only lowers the progress when it exceeds the new max; no redraw and no listener call
			// happen here.
			mMax = max;
			if( mProgress > mMax )
				mProgress = mMax;
}  

@Override
protected void onDraw( Canvas canvas ) 
{
	super.onDraw( canvas );

	if( isEnabled() )
		m_cPaint.setShader(m_cGradientRemain);
	else
		m_cPaint.setShader(m_cGradientRemainDis);

	// The clip path is filled and applied only in the solid-bar branches.
	Path cClipPath = new Path();
	if( mWidth < mHeight )
	{
		if( mTypeBar == SOLIDBAR )
		{
			
			// The bar uses 75% of the width, shifted right by a quarter of that: mWidth 40 gives a
			// 30 px bar from 7.5 to 37.5, clipped with radius 15.
			float fWidth = mWidth*0.75f;
			RectF rcAll = new RectF( fWidth*0.25f,0,fWidth*0.25f+fWidth,mHeight);
			 
			//radius of half the width gives rounded ends
			float fRadius = rcAll.width()*0.5f;
			cClipPath.addRoundRect( rcAll, new float[] { fRadius,fRadius,fRadius,fRadius,fRadius,fRadius,fRadius,fRadius },Path.Direction.CW );

			canvas.clipPath(cClipPath);			

			//First draw 'Remain' of the bar
			float proceedHeight = (float) mProgress  / mMax * mHeight;
			// Progress grows from the bottom; mProgress 25 of 100 with mHeight 200 gives
			// proceedHeight 50, so remain covers 0–150 and proceed covers 150–200.
			canvas.drawRect( fWidth*0.25f, 0, fWidth*0.25f+fWidth, mHeight-proceedHeight, m_cPaint);
			
			//Then draw Proceed
			if( isEnabled() )
				m_cPaint.setShader(m_cGradientProceed);
			else
				m_cPaint.setShader(m_cGradientProceedDis);

			canvas.drawRect(fWidth*0.25f, mHeight-proceedHeight, fWidth*0.25f+fWidth, mHeight, m_cPaint);
		}
		
		if( mTypeBar == VOLUMEBAR )
		{
			// Each mark is half a step tall, and steps rise by mHeight/20 from the bottom; mark
			// width starts at 25% of mWidth and grows by one twentieth of the rest per mark.
			float fHeight= 0.5f*mHeight / MAXMARKS;
			float fY = mHeight;
			float fDeltaY = mHeight / MAXMARKS;
			
			float fWidth = 0.25f*mWidth;
			float fDeltaWidth = (mWidth - fWidth) / MAXMARKS;

			// Rounds to the nearest mark in float arithmetic: progress 37 of 100 gives 7.4 + 0.5,
			// which truncates to 7; progress 38 gives 8.
			int nEnd = (int) (0.5f+(MAXMARKS*mProgress/mMax)) ;

			 //Draw Remain of the bar first
			if( isEnabled() )
				m_cPaint.setShader(m_cGradientRemain);
			else
				m_cPaint.setShader(m_cGradientRemainDis);
			
			// The remain shader fills a wedge behind the lit marks. It runs from the bottom to the
			// top of the last lit mark, is fWidth wide at the base and widens upward, and is
			// anchored to the right edge when inverse and to the left edge otherwise.
			Path cPath = new Path();
			RectF rcRound= new RectF(); 
			rcRound.bottom = mHeight;
			rcRound.top = rcRound.bottom-nEnd*fDeltaY+fHeight;
			if( m_bInverse )
			{
				rcRound.right = mWidth;
				rcRound.left = rcRound.right -(nEnd*fDeltaWidth+fWidth);
			}
			else
			{
				rcRound.left = 0;
				rcRound.right = nEnd*fDeltaWidth+fWidth;
			}
			if( m_bInverse )
			{
				cPath.moveTo(mWidth-fWidth,mHeight);
				cPath.lineTo(rcRound.right,mHeight);
			}
			else
			{
				cPath.moveTo(rcRound.left,mHeight);
				cPath.lineTo(fWidth,mHeight);
			}
			cPath.lineTo(rcRound.right,rcRound.top);
			cPath.lineTo(rcRound.left,rcRound.top);	
			if( m_bInverse )
				cPath.lineTo(mWidth-fWidth,mHeight);
			else
				cPath.lineTo(rcRound.left,mHeight);
			canvas.drawPath( cPath, m_cPaint);
			
			if( isEnabled() )
				m_cPaint.setShader(m_cGradientProceed);
			else
				m_cPaint.setShader(m_cGradientProceedDis);

			// rcRound is reused: inverse keeps right at mWidth and moves left, non-inverse keeps
			// left at 0 and moves right; corners have a 3 px radius.
			for (int n = 0; n < nEnd; n++)
			{
				rcRound.bottom = fY ;
				rcRound.top = fY - fHeight;
				if( m_bInverse )
					rcRound.left = rcRound.right-fWidth;
				else
					rcRound.right = fWidth;
				
				canvas.drawRoundRect( rcRound, 3,3, m_cPaint );
				
				 fWidth += fDeltaWidth;
				 fY -= fDeltaY;
			}
			 
		}
		
	}
	else
	{
		if( mTypeBar == SOLIDBAR )
		{
			// Horizontal solid bar: 75% of the height, shifted down by a quarter of that, with
			// ends rounded by half its height.
			float fHeight = mHeight*0.75f;
			RectF rcAll = new RectF( 0,fHeight*0.25f,mWidth,fHeight*0.25f+fHeight);
			 
			//radius of half the height gives rounded ends
			float fRadius = rcAll.height()*0.5f;
			cClipPath.addRoundRect( rcAll, new float[] { fRadius,fRadius,fRadius,fRadius,fRadius,fRadius,fRadius,fRadius },Path.Direction.CW );

			canvas.clipPath(cClipPath);			

			//First draw 'Remain' of the bar
			float proceedWidth = (float) mProgress  / mMax * mWidth;
			// Progress grows from the left, so remain covers proceedWidth to mWidth and proceed
			// covers 0 to proceedWidth.
			canvas.drawRect(proceedWidth, fHeight*0.25f, mWidth, fHeight*0.25f+fHeight, m_cPaint);
			
			//Then draw Proceed
			if( isEnabled() )
				m_cPaint.setShader(m_cGradientProceed);
			else
				m_cPaint.setShader(m_cGradientProceedDis);
			
			canvas.drawRect(0, fHeight*0.25f, proceedWidth, fHeight*0.25f+fHeight, m_cPaint);
		}
		if( mTypeBar == VOLUMEBAR )
		{
			// Marks are half a step wide and step right by mWidth/20; mark height starts at 25% of
			// mHeight and grows per mark.
			float fWidth= 0.5f*mWidth / MAXMARKS;
			float fX = 0;
			float fDeltaX = mWidth / MAXMARKS;
			
			float fHeight= 0.25f*mHeight; 
			float fDeltaHeight = (mHeight - fHeight) / MAXMARKS;

			int nEnd = (int) (0.5f+(MAXMARKS*mProgress/mMax)) ;

			 //Draw Remain of the bar first
			if( isEnabled() )
				m_cPaint.setShader(m_cGradientRemain);
			else
				m_cPaint.setShader(m_cGradientRemainDis);
			
			Path cPath = new Path();
			RectF rcRound= new RectF(); 
			rcRound.left = 0;
			// Ends at the right edge of the last lit mark: mark n spans n*fDeltaX to
			// n*fDeltaX+fWidth, and fWidth is half a step.
			rcRound.right = nEnd*fDeltaX-fWidth;
			// Inverse anchors the wedge and the marks to the bottom edge, otherwise to the top
			// edge.
			if( m_bInverse )
			{
				rcRound.bottom = mHeight;
				rcRound.top = rcRound.bottom - (nEnd*fDeltaHeight+fHeight);
			}
			else
			{
				rcRound.top = 0;
				rcRound.bottom = rcRound.top + fHeight + nEnd*fDeltaHeight;
			}
			if( m_bInverse )
			{
				cPath.moveTo(rcRound.left,rcRound.bottom-fHeight);
				cPath.lineTo(rcRound.left,rcRound.bottom);
			}
			else
			{
				cPath.moveTo(rcRound.left,rcRound.top);
				cPath.lineTo(rcRound.left,rcRound.top + fHeight);
			}
			cPath.lineTo(rcRound.right,rcRound.bottom);
			cPath.lineTo(rcRound.right,rcRound.top);	
			if( m_bInverse )
				cPath.lineTo(rcRound.left,rcRound.bottom-fHeight);
			else
				cPath.lineTo(rcRound.left,rcRound.top);
			canvas.drawPath( cPath, m_cPaint);
			
			if( isEnabled() )
				m_cPaint.setShader(m_cGradientProceed);
			else
				m_cPaint.setShader(m_cGradientProceedDis);

			// Inverse keeps bottom at mHeight and moves top, non-inverse keeps top at 0 and moves
			// bottom.
			for (int n = 0; n < nEnd; n++)
			{
				rcRound.left= fX;
				rcRound.right = rcRound.left + fWidth;
				if( m_bInverse )
					rcRound.top = rcRound.bottom - fHeight;
				else
					rcRound.bottom = fHeight;
				
				canvas.drawRoundRect( rcRound, 3,3, m_cPaint );
				
				 fHeight += fDeltaHeight;
				 fX += fDeltaX;
			}
			 
		}
	}
}


/**
 * Takes the spec sizes whatever the spec mode, and rebuilds the gradients because their direction
 * and span depend on the size and orientation.
 */
@Override
protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
{
	mHeight = MeasureSpec.getSize(heightMeasureSpec);
	mWidth = MeasureSpec.getSize(widthMeasureSpec);
	UpdateGradient();
	setMeasuredDimension( mWidth, mHeight);
}


/**
* Force a redraw of the bar with a new progress.
*/
private synchronized void refreshProgress() 
{
	invalidate();
}

/**
 * Every constructor sets the fill style, because onDraw relies on filled rectangles and paths.
 */
public ZoomView(Context context) 
{
	super(context);
	m_cPaint.setStyle(Paint.Style.FILL);
}

public ZoomView(Context context, AttributeSet attrs) 
{
	super(context, attrs);
	m_cPaint.setStyle(Paint.Style.FILL);
}

public ZoomView(Context context, AttributeSet attrs, int defStyle)
{
	super(context, attrs, defStyle);
	m_cPaint.setStyle(Paint.Style.FILL);
}

@Override
public boolean onTouchEvent( MotionEvent event ) 
{
	if( event.getPointerCount() == 1 )
	{
		// Value tracking needs a non-UP event, no active long click, and a touch held at least the
		// reaction delay.
		if( event.getAction()!=MotionEvent.ACTION_UP && !m_bLongClick && ( (event.getEventTime()-event.getDownTime())>=m_nReactionDelay ) )
		{
			// Stays -1 when the view has zero size; setProgress then clamps it to 0.
			int nValue=-1;
			if( mWidth<mHeight )
			{
				// Vertical mapping puts the top at mMax: getHeight 200, y 50 and mMax 100 give
				// 100*150/200 = 75.
				if (this.getHeight() > 0)
					nValue =  (int) (mMax * (this.getHeight() - event.getY())/ this.getHeight());
			}
			else
			{
				if (this.getWidth() > 0)
					nValue = (int) (mMax * event.getX() / this.getWidth());
			}
			setProgress(nValue, true);
		}
	}
	 
	// Fires once per gesture: && binds tighter than ||, so either when long click is enabled and the
	// touch has lasted more than 3000 ms plus the reaction delay, or when two or more pointers are
	// down for at least the reaction delay.
	if( !m_bLongClick && ( m_bLongClickEnable && ( (event.getEventTime()-event.getDownTime())> (3000+m_nReactionDelay) ) || (event.getPointerCount() > 1) && ( (event.getEventTime()-event.getDownTime())>= m_nReactionDelay )))
	{
		// This flag stops further value updates for the rest of the gesture.
		m_bLongClick = true;
		if( m_iValueChanged != null )
			m_iValueChanged.onLongClicked();
	}
	
	// Clearing the flag on up or cancel lets the next gesture change the value again.
	if( event.getAction()== MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL )
	{
		m_bLongClick = false;
	}

	// Consuming every event keeps the move and up events coming to this view.
	return true;
}

/**
* Build the shaders for the Bar: 3 color linear gradients for the enabled state and
* 3 color linear gradients for the disabled state
*/
private void UpdateGradient()
{
	// Edge colors keep the RGB at a quarter of the alpha: alpha 128 gives 32.
	int clrMinProceed = Color.argb(Color.alpha(mProceedColor)/4, Color.red(mProceedColor), Color.green(mProceedColor), Color.blue(mProceedColor));
	int clrMinRemain = Color.argb(Color.alpha(mRemainColor)/4, Color.red(mRemainColor), Color.green(mRemainColor), Color.blue(mRemainColor));
	
	// Disabled colors quarter the alpha again: 128 becomes 32 in the middle and 8 at the edges.
	int clrProceedDis = Color.argb(Color.alpha(mProceedColor)/4, Color.red(mProceedColor), Color.green(mProceedColor), Color.blue(mProceedColor));
	int clrRemainDis = Color.argb(Color.alpha(mRemainColor)/4, Color.red(mRemainColor), Color.green(mRemainColor), Color.blue(mRemainColor));
	int clrMinProceedDis = Color.argb(Color.alpha(clrProceedDis)/4, Color.red(clrProceedDis), Color.green(clrProceedDis), Color.blue(clrProceedDis));
	int clrMinRemainDis = Color.argb(Color.alpha(clrRemainDis)/4, Color.red(clrRemainDis), Color.green(clrRemainDis), Color.blue(clrRemainDis));
	
	// The gradient runs across the bar's thickness, horizontally for a vertical bar and vertically
	// for a horizontal one. Its three colors are spaced evenly, so the middle is brightest.
	if( mWidth < mHeight )
	{
		m_cGradientProceed = new LinearGradient( 0, 0, mWidth, 0, new int[] { clrMinProceed,  mProceedColor, clrMinProceed }, null, Shader.TileMode.REPEAT);
		m_cGradientRemain = new LinearGradient( 0, 0, mWidth, 0, new int[] { clrMinRemain,  mRemainColor, clrMinRemain }, null, Shader.TileMode.REPEAT);
		
		m_cGradientProceedDis = new LinearGradient( 0, 0, mWidth, 0, new int[] { clrMinProceedDis,  clrProceedDis, clrMinProceedDis }, null, Shader.TileMode.REPEAT);
		m_cGradientRemainDis = new LinearGradient( 0, 0, mWidth, 0, new int[] { clrMinRemainDis,  clrRemainDis, clrMinRemainDis }, null, Shader.TileMode.REPEAT);
	}
	else
	{
		m_cGradientProceed = new LinearGradient( 0, 0, 0, mHeight, new int[] { clrMinProceed,  mProceedColor, clrMinProceed }, null, Shader.TileMode.REPEAT);
		m_cGradientRemain = new LinearGradient( 0, 0, 0, mHeight, new int[] { clrMinRemain,  mRemainColor, clrMinRemain }, null, Shader.TileMode.REPEAT);
		
		m_cGradientProceedDis = new LinearGradient( 0, 0, 0, mHeight, new int[] { clrMinProceedDis,  clrProceedDis, clrMinProceedDis }, null, Shader.TileMode.REPEAT);
		m_cGradientRemainDis = new LinearGradient( 0, 0, 0, mHeight, new int[] { clrMinRemainDis,  clrRemainDis, clrMinRemainDis }, null, Shader.TileMode.REPEAT);
		
	}
}
}
