/*
 * Builds one row view per MenuConfigItem for the sidebar menu: a title, an optional icon loaded
 * from the app's files directory, and text and background colors that change with the row's state,
 * all taken from the menu config's navigation styles. getView reads configList by position and
 * inflates a new row on every call. Icons are wrapped in the inner StateDrawable, which reads the
 * enclosing adapter's menuConfig to tint itself whenever the row state changes.
 */
package de.sytalin.basicapp.listadapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.iww.goz.R;
import de.sytalin.basicapp.model.MenuConfig;
import de.sytalin.basicapp.model.MenuConfigItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Implementation of the menu list adapter for the sidebar menu
 *
 */
public class MenuListAdapter extends BaseAdapter {
  
  /**
   * list array
   */
  private ArrayList<MenuConfigItem> configList;
  
  /**
   * Layout inflater
   */
  LayoutInflater inflater;
  
  /**
   * menu config
   */
  MenuConfig menuConfig;
  
  /**
   * context
   */
  Context context;
  
  /**
   * constructor
   * @param context {@link Context}
   * @param menuConfig {@link MenuConfig}
   */
  public MenuListAdapter(final Context context, final MenuConfig menuConfig){
    this.context = context;
    this.menuConfig = menuConfig;
    // Keeps the list returned by getItems; getCount, getItem and getView all index into this list.
    this.configList = menuConfig.getItems();
  }

  /**
   * @return Count of list items
   */
  @Override
  public int getCount() {
    return this.configList.size();
  }

  /**
   * get title of the current item
   */
  @Override
  public Object getItem(final int position) {
    // Returns the title String rather than the MenuConfigItem, so callers of getItem get text
    // only.
    return this.configList.get(position).getTitle();
  }

  /**
   * @return item id
   */
  @Override
  public long getItemId(final int position) {
    // The row position doubles as the ID, so IDs follow positions, not items.
    return position;
  }

  @SuppressLint("NewApi")
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    // convertView is never reused, so each call fetches the inflater and inflates a fresh row.
    this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View itemView = inflater.inflate(R.layout.drawer_list_item, parent, false);
    
    TextView txtTitle = (TextView)itemView.findViewById(R.id.title);
    txtTitle.setText(this.configList.get(position).getTitle());
    
    ImageView imgIcon = (ImageView) itemView.findViewById(R.id.icon);
    
    // Both checks must pass: a non-empty image name and an existing file at the files directory
    // path plus the item's image path; otherwise the icon keeps whatever the layout gives it.
    if (this.configList.get(position).getImage().length() > 0 && 
        new File(context.getFilesDir().getAbsolutePath() + this.configList.get(position).getImagePath()).exists()) {

      String imagePath = context.getFilesDir().getAbsolutePath() + this.configList.get(position).getImagePath();
      // Wrapping the icon in StateDrawable lets it be recolored when the row becomes activated or
      // pressed.
      imgIcon.setImageDrawable(new StateDrawable(new Drawable[] { Drawable.createFromPath(imagePath) }));

    }
        
    /*
     * set title text color
     */
    if(menuConfig.getNavigationStyles().getTextColorHighlight().length() > 0 && menuConfig.getNavigationStyles().getTextColor().length() > 0){
       
      // ColorStateList picks the first row whose states match, so the empty default set must come
      // last; an activated row gets the highlight color, a row with neither state gets the normal
      // text color.
      int[][] states = new int[][] {
          new int[] { android.R.attr.state_activated}, // active
          new int[] { android.R.attr.state_pressed}, // pressed
          new int[] { }  // default
      };
      int[] colors = new int[] {
         Color.parseColor(menuConfig.getNavigationStyles().getTextColorHighlight()),
         Color.parseColor(menuConfig.getNavigationStyles().getTextColorHighlight()),
         Color.parseColor(menuConfig.getNavigationStyles().getTextColor())
      };
       
      ColorStateList textColors = new ColorStateList(states, colors);
      txtTitle.setTextColor(textColors);
       
    } else {
      // If either color string is empty, the title falls back to black with no state colors.
      txtTitle.setTextColor(Color.BLACK);
    }
    
    
    /*
     * set highlighting background color
     */
    if(menuConfig.getNavigationStyles().getBackgroundColorHighlight().length() > 0){
       
      // Only activated and pressed states get a drawable; in any other state the background shows
      // nothing.
      StateListDrawable stateDrawable = new StateListDrawable();
      stateDrawable.addState(new int[] {android.R.attr.state_activated}, new ColorDrawable(Color.parseColor(menuConfig.getNavigationStyles().getBackgroundColorHighlight())));
      stateDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(menuConfig.getNavigationStyles().getBackgroundColorHighlight())));
      

   
      // Releases before KitKat use the older setBackgroundDrawable; the NewApi suppression above
      // covers setBackground.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
        itemView.setBackgroundDrawable(stateDrawable);
      } else {
        itemView.setBackground(stateDrawable);
      }
       
    } else {
      // Without a highlight color the row gets a flat light gray background.
      itemView.setBackgroundColor(Color.LTGRAY);
    }
    
    return itemView;
  }
  
  /**
   * Icon drawable that is tinted with the navigation text colors depending on its state
   */
  public class StateDrawable extends LayerDrawable
  {
    
    public StateDrawable(final Drawable[] layers) {
        super(layers);
    }

    /**
     * The base text color is applied first, then overwritten by the highlight color if any state
     * in the set is activated, checked, selected or pressed; SRC_ATOP paints the color only over
     * the icon's opaque pixels.
     */
    @Override
    protected boolean onStateChange(final int[] states) {
      /*
       * highlight icon if menu item is activated
       */
      if(menuConfig.getNavigationStyles() != null && menuConfig.getNavigationStyles().getTextColor() != null &&  menuConfig.getNavigationStyles().getTextColor().length() >0){
        super.setColorFilter(Color.parseColor(menuConfig.getNavigationStyles().getTextColor()), PorterDuff.Mode.SRC_ATOP);
      }
      
      if(menuConfig.getNavigationStyles() != null && menuConfig.getNavigationStyles().getTextColorHighlight() != null &&  menuConfig.getNavigationStyles().getTextColorHighlight().length() >0){
        for (final int state : states) {
          if (state == android.R.attr.state_activated ||
              state == android.R.attr.state_checked ||
              state == android.R.attr.state_selected ||
              state == android.R.attr.state_pressed ) {
              super.setColorFilter(Color.parseColor(menuConfig.getNavigationStyles().getTextColorHighlight()), PorterDuff.Mode.SRC_ATOP);
          }
        }
      }

      return super.onStateChange(states);
    }

    /**
     * Returning true makes the view pass its state changes to this drawable, which is what
     * triggers onStateChange.
     */
    @Override
    public boolean isStateful() {
        return true;
    }
  }

}
