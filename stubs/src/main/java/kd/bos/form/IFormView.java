// Stand-in for the platform's IFormView: the view of an open form.
package kd.bos.form;

public interface IFormView {

    void openUrl(String url);

    void showSuccessNotification(String message, int time);
}
