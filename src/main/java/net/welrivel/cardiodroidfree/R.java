package net.welrivel.cardiodroidfree;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050002;
        public static final int blue=0x7f050001;
        public static final int diabk=0x7f050005;
        public static final int group=0x7f050003;
        public static final int red=0x7f050004;
        public static final int textColor=0x7f050000;
    }
    public static final class drawable {
        public static final int b0=0x7f020000;
        public static final int b1=0x7f020001;
        public static final int bkg=0x7f020002;
        public static final int bpm0=0x7f020003;
        public static final int bpm1=0x7f020004;
        public static final int bt1=0x7f020005;
        public static final int btnbell=0x7f020006;
        public static final int btni=0x7f020007;
        public static final int btnss=0x7f020008;
        public static final int d0=0x7f020009;
        public static final int d1=0x7f02000a;
        public static final int d2=0x7f02000b;
        public static final int d3=0x7f02000c;
        public static final int d4=0x7f02000d;
        public static final int d5=0x7f02000e;
        public static final int d6=0x7f02000f;
        public static final int d7=0x7f020010;
        public static final int d8=0x7f020011;
        public static final int d9=0x7f020012;
        public static final int display=0x7f020013;
        public static final int dm=0x7f020014;
        public static final int f0=0x7f020015;
        public static final int f1=0x7f020016;
        public static final int freelogo=0x7f020017;
        public static final int group=0x7f020018;
        public static final int h00=0x7f020019;
        public static final int h01=0x7f02001a;
        public static final int h10=0x7f02001b;
        public static final int h11=0x7f02001c;
        public static final int icon=0x7f02001d;
        public static final int iconbell=0x7f02001e;
        public static final int iconbell_f=0x7f02001f;
        public static final int iconbell_p=0x7f020020;
        public static final int iconi=0x7f020021;
        public static final int iconi_f=0x7f020022;
        public static final int iconi_p=0x7f020023;
        public static final int iconss=0x7f020024;
        public static final int iconss_f=0x7f020025;
        public static final int iconss_p=0x7f020026;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f070001;
        public static final int TextView01=0x7f070004;
        public static final int adView=0x7f070014;
        public static final int ibtnBell=0x7f070007;
        public static final int ibtnInfo=0x7f070008;
        public static final int ibtnStart=0x7f070006;
        public static final int ivwBell=0x7f07000f;
        public static final int ivwDigit0=0x7f07000d;
        public static final int ivwDigit1=0x7f07000c;
        public static final int ivwDigit2=0x7f07000b;
        public static final int ivwFV=0x7f070013;
        public static final int ivwFinger=0x7f070010;
        public static final int ivwHeart=0x7f070011;
        public static final int ivwUnits=0x7f07000e;
        public static final int lyButtons=0x7f070005;
        public static final int lyCaption=0x7f070002;
        public static final int lyDisp=0x7f07000a;
        public static final int sfvwPreview=0x7f070003;
        public static final int tvwHint=0x7f070009;
        public static final int vwDia=0x7f070012;
        public static final int wvwInfo=0x7f070000;
    }
    public static final class layout {
        public static final int info=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class raw {
        public static final int imgfing=0x7f040000;
        public static final int imgstst=0x7f040001;
        public static final int info=0x7f040002;
        public static final int soundbeat=0x7f040003;
        public static final int soundbell=0x7f040004;
        public static final int soundcancel=0x7f040005;
        public static final int soundstart=0x7f040006;
        public static final int soundstop=0x7f040007;
        public static final int soundurgent=0x7f040008;
    }
    public static final class string {
        public static final int admob_publisher_id=0x7f06000c;
        public static final int app_name=0x7f060000;
        public static final int app_title=0x7f06000d;
        public static final int application_will_be_closed=0x7f06000b;
        public static final int camera_isn_t_present=0x7f06000a;
        public static final int camera_wasn_t_properly_configured=0x7f060008;
        public static final int close_the_lens_with_finger=0x7f060004;
        public static final int continue_=0x7f060007;
        public static final int measurement_canceled=0x7f060005;
        public static final int measurement_done=0x7f060002;
        public static final int press_start_button=0x7f060003;
        public static final int problem_encountered=0x7f060006;
        public static final int wait_please_=0x7f060001;
        public static final int wrong_data_format=0x7f060009;
    }
}
