/*
 * Chat message whose first TIMMessage element is a TIMFileElem. It is built either around a
 * received message or from a local path, which creates a new message with one file element. save
 * downloads the file into the app's external Downloads directory under the element's uuid.
 * showMessage clears the bubble, adds a text view with the file name, then shows the status.
 */
package cn.galvivo.module_chat.bean.message;

import android.content.Context;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.widget.TextView;

import cn.galvivo.module_chat.adapter.ChatAdapter;
import cn.galvivo.module_chat.view.CustomFontTextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;

import res.color;
import res.string;

import java.io.File;

import app.AppContext;

public class FileMessage extends Message {
    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    public FileMessage(String filePath) {
        message = new TIMMessage();
        TIMFileElem e = new TIMFileElem();
        e.setPath(filePath);
        // The name is the text after the last '/': "/a/b/report.pdf" gives "report.pdf", and a
        // path with no slash gives lastIndexOf -1 + 1 = 0, so the whole path.
        e.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
        message.addElement(e);
    }

    @Override
    public SpannableStringBuilder getSummary() {
        return new SpannableStringBuilder(AppContext.INSTANCE.getContext().getString(string.file_summary));
    }

    @Override
    public void save() {
        if (message == null) return;
        // The cast requires element 0 to be a TIMFileElem, otherwise it throws ClassCastException.
        TIMFileElem e = (TIMFileElem) message.getElement(0);
        // getExternalFilesDir returns null when shared storage is unavailable, and then nothing is
        // downloaded.
        File file = AppContext.INSTANCE.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (file != null) {
            // The file is stored under the uuid, not the display name, so two files with the same
            // name don't overwrite each other.
            file = new File(file, e.getUuid());
            e.getToFile(file.getPath(), new TIMCallBack() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // The bubble may still hold views from a recycled row, so it is cleared before the new
        // view is appended.
        clearView(viewHolder);
        TIMFileElem e = (TIMFileElem) message.getElement(0);
        TextView textView = new CustomFontTextView(AppContext.INSTANCE.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(AppContext.INSTANCE.getContext().getResources().getColor(isSelf() ? color.chat_text_self : color.chat_text_other));
        textView.setText(e.getFileName());
        getBubbleView(viewHolder).addView(textView);

        //显示消息状态
        showStatus(viewHolder);
    }
}
