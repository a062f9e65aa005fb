// Stand-in for the platform's FormConfig: a form's configuration.
package kd.bos.form;

public class FormConfig {

    private final String modelType;

    public FormConfig(String modelType) {
        this.modelType = modelType;
    }

    public String getModelType() {
        return modelType;
    }
}
