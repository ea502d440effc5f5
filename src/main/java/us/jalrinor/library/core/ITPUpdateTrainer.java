/*
 * One more IDefaultTPController alias that declares no methods.
 */
package us.jalrinor.library.core;

public interface ITPUpdateTrainer extends IDefaultTPController {
}
