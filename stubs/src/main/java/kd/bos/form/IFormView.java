// Stand-in for the platform's IFormView: the view of an open form.
package kd.bos.form;

public interface IFormView {

    void openUrl(String url);

    void showSuccessNotification(String message, int time);

    void showMessage(String message);

    void showSuccessNotification(String message);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBack);
}
