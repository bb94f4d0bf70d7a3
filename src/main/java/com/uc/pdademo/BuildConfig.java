package com.uc.pdademo;

/**
 * 构建元数据（{@code BuildConfig}）。
 *
 * <p>主要内容：
 * <ul>
 *   <li>{@link #APPLICATION_ID} —— 应用包名。</li>
 *   <li>{@link #VERSION_NAME} / {@link #VERSION_CODE} —— 应用版本号。</li>
 *   <li>{@link #DEBUG} —— 当前是否为 debug 构建，这里为 {@code false}。</li>
 *   <li>{@link #BUILD_TYPE} —— 构建变体名，这里为 {@code "release"}。</li>
 * </ul>
 *
 * <p>这只是一份只读的常量容器，故声明为 {@code final} 类。
 */
public final class BuildConfig {

  /** 是否为 debug 构建。 */
  public static final boolean DEBUG = false;

  /** 应用包名。 */
  public static final String APPLICATION_ID = "com.cargo.pda";

  /** 构建变体名称。 */
  public static final String BUILD_TYPE = "release";

  /** 版本名称字符串。 */
  public static final String VERSION_NAME = "1.0.6";

  /** 版本号，递增整数。 */
  public static final int VERSION_CODE = 106;
}
