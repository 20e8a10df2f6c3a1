package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MoviesListActivity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    public final String firstArg;

    public final int action;

    public final AppCompatActivity activity;

    public final String secondArg;

    public final String thirdArg;

    public final String fourthArg;

    public final String fifthArg;

    public ConfirmClickListener(AppCompatActivity moviesFromOnline, String str, String str2, String str3, String str4, String str5, int i) {
        this.action = i;
        this.activity = moviesFromOnline;
        this.firstArg = str;
        this.secondArg = str2;
        this.thirdArg = str3;
        this.fourthArg = str4;
        this.fifthArg = str5;
    }

    @Override
    public final void onClick(DialogInterface bottomSheetDialog, int selectedOption) {
        AppCompatActivity moviesFromOnline;
        switch (action) {
            case 0: {
                moviesFromOnline = this.activity;
                String str = this.firstArg;
                String str2 = this.secondArg;
                String str3 = this.thirdArg;
                String str4 = this.fourthArg;
                String str5 = this.fifthArg;
                ((MoviesFromOnline) moviesFromOnline).BannerCreateNewDownload(str, str2, str3, str4, str5);
                return;
            }
            default: {
                moviesFromOnline = this.activity;
                String str = this.firstArg;
                String str2 = this.secondArg;
                String str3 = this.thirdArg;
                String str4 = this.fourthArg;
                String str5 = this.fifthArg;
                ((MoviesListActivity) moviesFromOnline).startDownload(str, str2, str3, str4, str5);
                return;
            }
        }
    }
}
