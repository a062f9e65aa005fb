// Stand-in for the platform's FormMetadataCache: a form's configuration, from its entity description.
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;

public class FormMetadataCache {

    /** The form's model type is the {@code modelType} of its description (seed or metadata/&lt;number&gt;.json). */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(EntityMetadataCache.getDescription(formId).getString("modelType"));
    }
}
