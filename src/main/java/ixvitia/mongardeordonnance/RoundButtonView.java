/*
 * Compound view that inflates a small layout into a vertical LinearLayout holding an image, a
 * coloured shape and two texts. The XML constructors read the icon, background colour and both
 * texts from styled attributes before inflating. onFinishInflate then looks up the children and
 * applies those values, so the fields must be set before it runs. Click listeners go to the shape
 * child rather than to the whole view.
 */
package ixvitia.mongardeordonnance;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RoundButtonView extends LinearLayout {

    ImageView img_main;
    ImageView shape_main;
    TextView TVDessus,TVDessous;
    int drawableInt;
    int bgcolor;
    String txtdessus;
    String txtdessous;

    /**
     * With no attributes, drawableInt and bgcolor stay 0 and both texts stay null, so
     * onFinishInflate sets resource 0 and a transparent colour. Made in code, nothing inflates
     * this view, so onFinishInflate is called here.
     */
    public RoundButtonView(Context context) {
        super(context);
        initializeViews(context);
        onFinishInflate();
    }
    public RoundButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Missing text attributes come back as null, and setText then shows them as empty. The
        // array must be recycled after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButtonView);
        // Without the icon attribute, falls back to R.drawable.ic_pharmacie.
        drawableInt=a.getResourceId(R.styleable.RoundButtonView_icon,R.drawable.ic_pharmacie);
        // Read with getInt, so an integer colour is used as given; when the attribute is missing,
        // the colour parsed from the hex string is used.
        bgcolor=a.getInt(R.styleable.RoundButtonView_bgColor,Color.parseColor("#68c4ba"));
        txtdessus=a.getString(R.styleable.RoundButtonView_textDessus);
        txtdessous=a.getString(R.styleable.RoundButtonView_textDessous);
        a.recycle();
        initializeViews(context);
    }

    /**
     * Reads the same attributes as the two-argument constructor and leaves the onFinishInflate
     * call to the inflater.
     */
    public RoundButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButtonView);
        drawableInt=a.getResourceId(R.styleable.RoundButtonView_icon,R.drawable.ic_pharmacie);
        bgcolor=a.getInt(R.styleable.RoundButtonView_bgColor,Color.parseColor("#68c4ba"));
        txtdessus=a.getString(R.styleable.RoundButtonView_textDessus);
        txtdessous=a.getString(R.styleable.RoundButtonView_textDessous);
        a.recycle();
        initializeViews(context);
    }


    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this view,
        // which is what lets findViewById find them later.
        inflater.inflate(R.layout.acc_little_roundbutton, this);
        this.setOrientation(VERTICAL);
    }

   /**
    * A listener set before onFinishInflate has run is ignored, since shape_main is still null at
    * that point; this view itself never gets the listener.
    */
   @Override
    public void setOnClickListener(OnClickListener l){
       if (shape_main!=null)
           shape_main.setOnClickListener(l);
   }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TVDessus=findViewById(R.id.textViewDessus);
        TVDessus.setText(txtdessus);
        TVDessous=findViewById(R.id.textViewDessous);
        TVDessous.setText(txtdessous);
        img_main = findViewById(R.id.img_main);
        img_main.setImageResource(drawableInt);
        shape_main = findViewById(R.id.shape_main);

        // The colour is applied only if the shape's image is one of these three drawable types;
        // any other type keeps its own colour.
        Drawable background = shape_main.getDrawable();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable)background).getPaint().setColor(bgcolor);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(bgcolor);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable)background).setColor(bgcolor);
        }



    }
}
