// Stand-in for the platform's IFormPlugin: a form's plug-in.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
