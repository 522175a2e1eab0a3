package lib.common;

public final class R {
    public static final class attr {
        /**  The number of columns of GridLayout.
         <p>Must be an integer value, such as "<code>1</code>".
         */
        public static final int numColumns=0x7f01000e;
        /**  The margin between items in GridLayout.
         <p>Must be an dimension value, such as "<code>27dp</code>" or "<code>27px</code>" or "<code>2in</code>" or "<code>2mm</code>".
         May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int itemMargin=0x7f01000f;
        public static final int ptrAdapterViewBackground=0x7f010020;
        /**  The specified animation resources to use for header animations.
         */
        public static final int ptrAnimationStyle=0x7f01001c;
        public static final int ptrDrawable=0x7f010016;
        public static final int ptrDrawableBottom=0x7f010022;
        public static final int ptrDrawableEnd=0x7f010018;
        public static final int ptrDrawableStart=0x7f010017;
        public static final int ptrDrawableTop=0x7f010021;
        public static final int ptrHeaderBackground=0x7f010011;
        public static final int ptrHeaderSubTextColor=0x7f010013;
        public static final int ptrHeaderTextAppearance=0x7f01001a;
        public static final int ptrHeaderTextColor=0x7f010012;
        public static final int ptrListViewExtrasEnabled=0x7f01001e;
        public static final int ptrMode=0x7f010014;
        public static final int ptrOverScroll=0x7f010019;
        public static final int ptrRefreshableViewBackground=0x7f010010;
        public static final int ptrRotateDrawableWhilePulling=0x7f01001f;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01001d;
        public static final int ptrShowIndicator=0x7f010015;
        public static final int ptrSubHeaderTextAppearance=0x7f01001b;
        /**  The number of a Time Line.
         <p>Must be an integer value, such as "<code>1</code>".
         */
        public static final int Num=0x7f01004b;
        /**  The radius of the black circle.
         <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
         Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int RadiusBig=0x7f01004c;
        /**  The radius of the gray circle.
         <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
         Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int RadiusSmall=0x7f01004d;
        /**  Number of gray circles in the black circle.
         <p>Must be an integer value, such as "<code>1</code>".
         */
        public static final int RadiusBigExtendsStorkeNum=0x7f01004e;
        /**  The line height.
         <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
         Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int LineHeight=0x7f010050;
        /**  The line width.
         <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
         Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int LineWidth=0x7f01004f;
        /**  The radius of the black circle.
         <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
         Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int ColorRadiusBig=0x7f010051;
        /**  The radius of the gray circle.
         <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
         Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int ColorRadiusSmall=0x7f010052;
        /**  The line color.
         <p>May be an RGB value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>", or a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
         */
        public static final int ColorLine=0x7f010053;
    }
    public static final class color {
        /**  Dialog bg color 
         */
        public static final int bg_color=0x7f0b0028;
        /**  Toast bg color 
         */
        public static final int half_transparent=0x7f0b0051;
    }
    public static final class dimen {
        public static final int indicator_corner_radius=0x7f070032;
        public static final int indicator_internal_padding=0x7f070033;
        public static final int indicator_right_padding=0x7f070034;
        public static final int header_footer_left_right_padding=0x7f07002f;
        public static final int header_footer_top_bottom_padding=0x7f070030;
    }
    public static final class drawable {
        public static final int default_ptr_flip=0x7f020058;
        public static final int default_ptr_rotate=0x7f020059;
        public static final int indicator_arrow=0x7f020107;
        public static final int indicator_bg_bottom=0x7f020108;
        public static final int indicator_bg_top=0x7f020109;
        public static final int ic_launcher=0x7f02006b;
        public static final int dialog_background=0x7f02005a;
        public static final int loading_01=0x7f02010e;
        public static final int loading_02=0x7f02010f;
        public static final int loading_03=0x7f020110;
        public static final int loading_04=0x7f020111;
        public static final int loading_05=0x7f020112;
        public static final int loading_06=0x7f020113;
        public static final int loading_07=0x7f020114;
        public static final int loading_08=0x7f020115;
        public static final int loading_09=0x7f020116;
        public static final int loading_10=0x7f020117;
        public static final int loading_11=0x7f020118;
        public static final int loading_12=0x7f020119;
        public static final int setting_up_normal=0x7f02015b;
        public static final int setting_up_pressed=0x7f02015c;
        public static final int setting_up_selector=0x7f02015d;
        public static final int toast_bg=0x7f020179;
    }
    public static final class id {
        public static final int pull_to_refresh_image=0x7f0c018b;
        public static final int pull_to_refresh_progress=0x7f0c018c;
        public static final int pull_to_refresh_text=0x7f0c018d;
        public static final int pull_to_refresh_sub_text=0x7f0c018e;
        public static final int gridview=0x7f0c0000;
        public static final int scrollview=0x7f0c0001;
        public static final int webview=0x7f0c0002;
        public static final int load_more_view=0x7f0c0069;
        public static final int loading_layout=0x7f0c006a;
        public static final int tv_animation=0x7f0c006b;
        public static final int btn_cancel=0x7f0c00f5;
        public static final int tv_title=0x7f0c0138;
        public static final int layout_photo_album=0x7f0c0117;
        public static final int pb_progress=0x7f0c0119;
        public static final int tv_progress_title=0x7f0c0116;
        public static final int tv_total=0x7f0c011b;
        public static final int tv_percentage=0x7f0c011a;
        public static final int both=0x7f0c0003;
        public static final int disabled=0x7f0c0004;
        public static final int manualOnly=0x7f0c0005;
        public static final int pullDownFromTop=0x7f0c0006;
        public static final int pullFromEnd=0x7f0c0007;
        public static final int pullFromStart=0x7f0c0008;
        public static final int pullUpFromBottom=0x7f0c0009;
        public static final int flip=0x7f0c000a;
        public static final int rotate=0x7f0c000b;
        public static final int fl_inner=0x7f0c018a;
    }
    public static final class anim {
        public static final int fadeout=0x7f040004;
        public static final int slide_in_from_bottom=0x7f040010;
        public static final int slide_in_from_top=0x7f040011;
        public static final int slide_out_to_bottom=0x7f040014;
        public static final int slide_out_to_top=0x7f040015;
        public static final int loading=0x7f040007;
    }

    public static final class layout {
        public static final int activity_home_scrollview_1=0x7f03000f;
        public static final int activity_home_scrollview_2=0x7f030010;
        public static final int dialog_loading_weixin=0x7f03004a;
        public static final int dialog_loading_sina=0x7f030049;
        public static final int dialog_progress_percentage=0x7f03004c;
        public static final int layout_title_toast=0x7f03006a;
        public static final int layout_toast=0x7f03006b;
        public static final int pull_to_refresh_header_horizontal=0x7f03007d;
        public static final int pull_to_refresh_header_vertical=0x7f03007e;
    }
    public static final class string {
        public static final int app_name=0x7f06002c;
        public static final int cancel=0x7f060050;
        public static final int more=0x7f0600f0;
        public static final int ok=0x7f060105;
        public static final int action_settings=0x7f060024;
        public static final int hello_world=0x7f0600ca;
        public static final int crash_message=0x7f06008a;
        public static final int pull_to_refresh_pull_label=0x7f060000;
        public static final int pull_to_refresh_refreshing_label=0x7f060001;
        public static final int pull_to_refresh_release_label=0x7f060002;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f060003;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f060004;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f060005;
    }
    public static final class style {
        /**
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
            Theme customizations available in newer API levels can go in
            res/values-vXX/styles.xml, while customizations related to
            backward-compatibility can go here.
        	Base application theme, dependent on API level. This theme is replaced
         by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
             Theme customizations available in newer API levels can go in
             res/values-vXX/styles.xml, while customizations related to
             backward-compatibility can go here.
         */
        public static final int AppBaseTheme=0x7f080000;
        /** Application theme.
    
            All customizations that are NOT specific to a particular API-level can go here.
        	Application theme.
         All customizations that are NOT specific to a particular API-level can go here.
         */
        public static final int AppTheme=0x7f080004;
        public static final int home_input=0x7f080030;
        public static final int light_grey_line_style=0x7f080032;
        public static final int Theme_FullTransparentStyle=0x7f08001e;
        public static final int Theme_HalfTranslucent=0x7f08001f;
        public static final int my_actionbar_style=0x7f080033;
    }
    public static final class styleable {
        /** Attributes that can be used with a GridLayout.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #MyGridLayout_itemMargin itemMargin}</code></td><td> The margin between items in GridLayout.</td></tr>
         <tr><td><code>{@link #MyGridLayout_numColumns numColumns}</code></td><td> The number of columns of GridLayout.</td></tr>
         </table>
         @see #MyGridLayout_itemMargin
         @see #MyGridLayout_numColumns
         */
        public static final int[] MyGridLayout = {
            0x7f01000e, 0x7f01000f
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#itemMargin}
          attribute's value can be found in the {@link #MyGridLayout} array.


          <p>Must be a dimension value, such as "<code>27dp</code>" or "<code>27px</code>" or "<code>2in</code>" or "<code>2mm</code>".
May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name lib.common:itemMargin
         */
        public static final int MyGridLayout_itemMargin = 1;
        /**
          <p>This symbol is the offset where the {@link R.attr#numColumns}
          attribute's value can be found in the {@link #MyGridLayout} array.


          <p>Must be an integer value, such as "<code>1</code>".
         @attr name lib.common:numColumns
         */
        public static final int MyGridLayout_numColumns = 0;
        /** Attributes that can be used with a PullToRefresh.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #PullToRefresh_ptrAdapterViewBackground com.handmark.pulltorefresh.library:ptrAdapterViewBackground}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrAnimationStyle com.handmark.pulltorefresh.library:ptrAnimationStyle}</code></td><td> The specified animation resources to use for header animations.</td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrDrawable com.handmark.pulltorefresh.library:ptrDrawable}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrDrawableBottom com.handmark.pulltorefresh.library:ptrDrawableBottom}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrDrawableEnd com.handmark.pulltorefresh.library:ptrDrawableEnd}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrDrawableStart com.handmark.pulltorefresh.library:ptrDrawableStart}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrDrawableTop com.handmark.pulltorefresh.library:ptrDrawableTop}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrHeaderBackground com.handmark.pulltorefresh.library:ptrHeaderBackground}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrHeaderSubTextColor com.handmark.pulltorefresh.library:ptrHeaderSubTextColor}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrHeaderTextAppearance com.handmark.pulltorefresh.library:ptrHeaderTextAppearance}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrHeaderTextColor com.handmark.pulltorefresh.library:ptrHeaderTextColor}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrListViewExtrasEnabled com.handmark.pulltorefresh.library:ptrListViewExtrasEnabled}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrMode com.handmark.pulltorefresh.library:ptrMode}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrOverScroll com.handmark.pulltorefresh.library:ptrOverScroll}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrRefreshableViewBackground com.handmark.pulltorefresh.library:ptrRefreshableViewBackground}</code></td><td> A drawable to use as the background of the Refreshable View.</td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrRotateDrawableWhilePulling com.handmark.pulltorefresh.library:ptrRotateDrawableWhilePulling}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrScrollingWhileRefreshingEnabled com.handmark.pulltorefresh.library:ptrScrollingWhileRefreshingEnabled}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrShowIndicator com.handmark.pulltorefresh.library:ptrShowIndicator}</code></td><td></td></tr>
         <tr><td><code>{@link #PullToRefresh_ptrSubHeaderTextAppearance com.handmark.pulltorefresh.library:ptrSubHeaderTextAppearance}</code></td><td></td></tr>
         </table>
         @see #PullToRefresh_ptrAdapterViewBackground
         @see #PullToRefresh_ptrAnimationStyle
         @see #PullToRefresh_ptrDrawable
         @see #PullToRefresh_ptrDrawableBottom
         @see #PullToRefresh_ptrDrawableEnd
         @see #PullToRefresh_ptrDrawableStart
         @see #PullToRefresh_ptrDrawableTop
         @see #PullToRefresh_ptrHeaderBackground
         @see #PullToRefresh_ptrHeaderSubTextColor
         @see #PullToRefresh_ptrHeaderTextAppearance
         @see #PullToRefresh_ptrHeaderTextColor
         @see #PullToRefresh_ptrListViewExtrasEnabled
         @see #PullToRefresh_ptrMode
         @see #PullToRefresh_ptrOverScroll
         @see #PullToRefresh_ptrRefreshableViewBackground
         @see #PullToRefresh_ptrRotateDrawableWhilePulling
         @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
         @see #PullToRefresh_ptrShowIndicator
         @see #PullToRefresh_ptrSubHeaderTextAppearance
         */
        public static final int[] PullToRefresh = {
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 
            0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 
            0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 
            0x7f010020, 0x7f010021, 0x7f010022
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrAdapterViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.


         @attr name com.handmark.pulltorefresh.library:ptrAdapterViewBackground
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrAnimationStyle}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrAnimationStyle
         */
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrDrawable}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrDrawable
         */
        public static final int PullToRefresh_ptrDrawable = 6;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrDrawableBottom}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrDrawableBottom
         */
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrDrawableEnd}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrDrawableEnd
         */
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrDrawableStart}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrDrawableStart
         */
        public static final int PullToRefresh_ptrDrawableStart = 7;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrDrawableTop}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrDrawableTop
         */
        public static final int PullToRefresh_ptrDrawableTop = 17;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrHeaderBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrHeaderBackground
         */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrHeaderSubTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          <p>May be an RGB value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrHeaderSubTextColor
         */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrHeaderTextAppearance
         */
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrHeaderTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          <p>May be an RGB value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrHeaderTextColor
         */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrListViewExtrasEnabled}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name com.handmark.pulltorefresh.library:ptrListViewExtrasEnabled
         */
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrMode}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Must be one of the following constant values.</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>disabled</code></td><td>0x0</td><td></td></tr>
          <tr><td><code>pullFromStart</code></td><td>0x1</td><td></td></tr>
          <tr><td><code>pullFromEnd</code></td><td>0x2</td><td></td></tr>
          <tr><td><code>both</code></td><td>0x3</td><td></td></tr>
          <tr><td><code>manualOnly</code></td><td>0x4</td><td></td></tr>
          </table>
          <p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name com.handmark.pulltorefresh.library:ptrMode
         */
        public static final int PullToRefresh_ptrMode = 4;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrOverScroll}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrOverScroll
         */
        public static final int PullToRefresh_ptrOverScroll = 9;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrRefreshableViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrRefreshableViewBackground
         */
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrRotateDrawableWhilePulling}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name com.handmark.pulltorefresh.library:ptrRotateDrawableWhilePulling
         */
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrScrollingWhileRefreshingEnabled}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name com.handmark.pulltorefresh.library:ptrScrollingWhileRefreshingEnabled
         */
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrShowIndicator}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrShowIndicator
         */
        public static final int PullToRefresh_ptrShowIndicator = 5;
        /**
          <p>This symbol is the offset where the {@link R.attr#ptrSubHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         @attr name com.handmark.pulltorefresh.library:ptrSubHeaderTextAppearance
         */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        /** Attributes that can be used with a TimeLine.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #timeline_ColorLine ColorLine}</code></td><td> The line color.</td></tr>
         <tr><td><code>{@link #timeline_ColorRadiusBig ColorRadiusBig}</code></td><td> The radius of the black circle.</td></tr>
         <tr><td><code>{@link #timeline_ColorRadiusSmall ColorRadiusSmall}</code></td><td> The radius of the gray circle.</td></tr>
         <tr><td><code>{@link #timeline_LineHeight LineHeight}</code></td><td> The line height.</td></tr>
         <tr><td><code>{@link #timeline_LineWidth LineWidth}</code></td><td> The line width.</td></tr>
         <tr><td><code>{@link #timeline_Num Num}</code></td><td> The number of a Time Line.</td></tr>
         <tr><td><code>{@link #timeline_RadiusBig RadiusBig}</code></td><td> The radius of the black circle.</td></tr>
         <tr><td><code>{@link #timeline_RadiusBigExtendsStorkeNum RadiusBigExtendsStorkeNum}</code></td><td> Number of gray circles in the black circle.</td></tr>
         <tr><td><code>{@link #timeline_RadiusSmall RadiusSmall}</code></td><td> The radius of the gray circle.</td></tr>
         </table>
         @see #timeline_ColorLine
         @see #timeline_ColorRadiusBig
         @see #timeline_ColorRadiusSmall
         @see #timeline_LineHeight
         @see #timeline_LineWidth
         @see #timeline_Num
         @see #timeline_RadiusBig
         @see #timeline_RadiusBigExtendsStorkeNum
         @see #timeline_RadiusSmall
         */
        public static final int[] timeline = {
            0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 
            0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 
            0x7f010053
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#ColorLine}
          attribute's value can be found in the {@link #timeline} array.


          <p>May be an RGB value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>", or a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>".
         @attr name lib.common:ColorLine
         */
        public static final int timeline_ColorLine = 8;
        /**
          <p>This symbol is the offset where the {@link R.attr#ColorRadiusBig}
          attribute's value can be found in the {@link #timeline} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name lib.common:ColorRadiusBig
         */
        public static final int timeline_ColorRadiusBig = 6;
        /**
          <p>This symbol is the offset where the {@link R.attr#ColorRadiusSmall}
          attribute's value can be found in the {@link #timeline} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name lib.common:ColorRadiusSmall
         */
        public static final int timeline_ColorRadiusSmall = 7;
        /**
          <p>This symbol is the offset where the {@link R.attr#LineHeight}
          attribute's value can be found in the {@link #timeline} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name lib.common:LineHeight
         */
        public static final int timeline_LineHeight = 5;
        /**
          <p>This symbol is the offset where the {@link R.attr#LineWidth}
          attribute's value can be found in the {@link #timeline} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name lib.common:LineWidth
         */
        public static final int timeline_LineWidth = 4;
        /**
          <p>This symbol is the offset where the {@link R.attr#Num}
          attribute's value can be found in the {@link #timeline} array.


          <p>Must be an integer value, such as "<code>1</code>".
         @attr name lib.common:Num
         */
        public static final int timeline_Num = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#RadiusBig}
          attribute's value can be found in the {@link #timeline} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name lib.common:RadiusBig
         */
        public static final int timeline_RadiusBig = 1;
        /**
          <p>This symbol is the offset where the {@link R.attr#RadiusBigExtendsStorkeNum}
          attribute's value can be found in the {@link #timeline} array.


          <p>Must be an integer value, such as "<code>1</code>".
         @attr name lib.common:RadiusBigExtendsStorkeNum
         */
        public static final int timeline_RadiusBigExtendsStorkeNum = 3;
        /**
          <p>This symbol is the offset where the {@link R.attr#RadiusSmall}
          attribute's value can be found in the {@link #timeline} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         @attr name lib.common:RadiusSmall
         */
        public static final int timeline_RadiusSmall = 2;
    }
}
