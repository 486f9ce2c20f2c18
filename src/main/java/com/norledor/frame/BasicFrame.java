/*
 * Builds an SWT window that runs on its own thread. create starts a thread through ThreadUtil, and
 * that thread makes the Display and Shell, routes shell events to overridable hooks, calls the
 * subclass's initView, opens the shell and runs the event loop until the shell is disposed. The
 * caller waits on a WaitResult, which the window thread signals once the shell is open and again
 * when the thread ends. The shared fields _display, _shell, _isLaunchComplete and _isFinish tell
 * the caller which of these happened. Later calls such as center, visible, hide and show pass
 * their work to ViewTool's UI-thread helpers, and the nested Config holds the settings that
 * creation reads.
 */
package com.norledor.frame;

import com.java.comn.thread.WaitResult;
import com.java.comn.util.FileUtil;
import com.java.comn.util.OSUtil;
import com.java.comn.util.SmallTool;
import com.java.comn.util.ThreadUtil;
import com.norledor.util.SWTResourceManager;
import com.norledor.util.ViewTool;

import java.awt.Toolkit;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public abstract class BasicFrame
{

	/**
	 * Serializes create, so two callers cannot tear down and rebuild the window at the same time.
	 */
	private final ReentrantLock _createLock = new ReentrantLock();

	/**
	 * Settings from the last create call that got past the null check; open reuses them to rebuild
	 * a window that has gone away.
	 */
	private Config _config;

	private Display _display;
	private Shell _shell;

	/**
	 * Set on the window thread just before it wakes the creator, so it means the shell was opened.
	 */
	private boolean _isLaunchComplete;
	/**
	 * Set in the window thread's finally block when its loop ends or setup fails; together with
	 * _isLaunchComplete it tells a running window from a finished one.
	 */
	private boolean _isFinish;

	/**
	 * Resolves the name under the /image/ folder next to this class and loads it through
	 * SWTResourceManager; an empty name returns null without a lookup.
	 */
	public static Image getImage(String imageSrc) {
		if (SmallTool.isEmpty(imageSrc)) {
			return null;
		}
		return SWTResourceManager.getImage(BasicFrame.class, FileUtil.toStandardPath("/image/" + imageSrc, "/"), null);
	}

	/**
	 * Same lookup as the one-argument form, but passes errImg to SWTResourceManager as the
	 * fallback image.
	 */
	public static Image getImage(String imageSrc, Image errImg) {
		if (SmallTool.isEmpty(imageSrc)) {
			return null;
		}
		return SWTResourceManager.getImage(BasicFrame.class, FileUtil.toStandardPath("/image/" + imageSrc, "/"), errImg);
	}

	/**
	 * 创建窗口
	 */
	public boolean create(Config config)
	{
		if (config == null) {
			return false;
		}
		_createLock.lock();
		try {
			// If the shell has opened and its loop is still running, the window is not rebuilt: it
			// is only brought to the front and recentred, and the call reports success.
			if (isValid() && !_isFinish && _isLaunchComplete) { // 存在
				ViewTool.doUiSyncThread(new Runnable() {
					public void run() {
						getShell().setVisible(true);
						getShell().setMinimized(false);
						getShell().setActive();
						center();
					}
				});
				return true;
			}
			else { // 不存在
				// Any leftover shell or display is disposed before the fields are reused; failures
				// here are printed and do not stop the rebuild.
				try {
					if (_shell != null) {
						_shell.setVisible(false);
						_shell.dispose();
					}
					if (_display != null) {
						_display.getSystemTray().dispose();
						_display.dispose();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// The flags are reset before the thread starts, so the check after the wait
				// reflects only this attempt.
				this._config = config;
				this._isFinish = false;
				this._isLaunchComplete = false;

				final WaitResult waitResult = new WaitResult();
				// Every SWT object is made on this new thread. Display.getDefault creates the
				// display on the thread that first calls it, which makes this the UI thread that
				// owns the widgets.
				ThreadUtil.doThread(new Runnable() {
					public void run() {
						try {
							_display = Display.getDefault();
							_shell = new Shell(_display, _config.style());
							// A null title falls back to a default text through
							// SmallTool.toString.
							_shell.setText(SmallTool.toString(_config.title(), "新窗口"));
							_shell.setLayout(new FillLayout(_config.layout()));

							// If the configured icon is empty or fails to load, the bundled
							// default logo is used instead.
							Image tmage = getImage(_config.icon(), null);
							if (tmage == null) {
								tmage = SWTResourceManager.getImage(BasicFrame.class, "/com/norledor/default_logo_icon.png", null);
							}
							_shell.setImage(tmage);
							if (_config.size() != null) {
								_shell.setSize(_config.size());
							}
							// 是否创建程序托盘
							if (OSUtil.WINDOWS && _config.isTray()) {
								crerateDefaultTrayItem();
							}
							_shell.addControlListener(new ControlAdapter() {
								@Override
								public void controlMoved(ControlEvent e) {
									shellMoved(e);
								}

								@Override
								public void controlResized(ControlEvent e) {
									shellResized(e);
								}
							});
							_shell.addShellListener(new ShellAdapter() {
								@Override
								public void shellClosed(ShellEvent e) {
									// The result of the subclass's shellClosed decides whether the
									// close goes ahead; returning false keeps the window.
									e.doit = BasicFrame.this.shellClosed(e);
								}

								@Override
								public void shellActivated(ShellEvent e) {
									BasicFrame.this.shellActivated(e);
								}

								@Override
								public void shellDeactivated(ShellEvent e) {
									BasicFrame.this.shellDeactivated(e);
								}

								@Override
								public void shellIconified(ShellEvent e) {
									BasicFrame.this.shellIconified(e);
									// 有托盘时最小化即隐藏窗口
									if (OSUtil.WINDOWS && _config.isTray()) {
										_shell.setVisible(false);
									}
								}

								@Override
								public void shellDeiconified(ShellEvent e) {
									BasicFrame.this.shellDeiconified(e);
								}
							});

							// initView builds the content; if it returns false, the shell and
							// display are disposed and the creator sees a failure.
							if (initView(_shell, _display)) {
								center();
								// A window set to start hidden is opened fully transparent (alpha
								// 0) rather than invisible; show later sets alpha to 255.
								_shell.setAlpha(_config.isInitHide() ? 0 : 255); // 设置透明度
								_shell.open();
								_isLaunchComplete = true;
								// Wakes the creator before entering the loop, because the loop
								// returns only after the shell is disposed.
								waitResult.informResult();

								// Standard SWT loop: dispatch pending events and sleep when there
								// are none, until the shell is disposed.
								while (!_shell.isDisposed()) {
									if (!_display.readAndDispatch()) {
										_display.sleep();
									}
								}
								_display.dispose();
							}
							else {
								_shell.dispose();
								_display.dispose();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							// Runs on every exit path, including exceptions, so a waiting creator
							// is released and sees _isFinish set and the fields cleared.
							_isFinish = true;
							_shell = null;
							_display = null;
							waitResult.informResult();
						}
					}
				});
				waitResult.start(); // 等待创建

				// Success after the wait needs a live display and shell, a shell that opened, and
				// a thread that has not finished.
				if (!isValid() || _isFinish || !_isLaunchComplete) {
					return false;
				}

				// Queues the subclass's first updateUiData through the UI helper.
				notifyUiDataUpdate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			_createLock.unlock();
		}

		return true;
	}

	/**
	 * 创建托盘图标
	 */
	protected TrayItem createTrayItem() {
		if (!isValid()) {
			return null;
		}
		Shell shell = getShell();
		if (shell == null) {
			return null;
		}
		Display display = shell.getDisplay();
		// 添加系统托盘程序
		final Tray tray = display.getSystemTray();
		final TrayItem trayItem = new TrayItem(tray, SWT.NONE);
		// The tooltip uses the configured title field as it is, without the default text the shell
		// title gets.
		trayItem.setToolTipText(_config._title); // 设置托盘的悬停显示
		trayItem.setImage(shell.getImage());// 设置托盘的显示图标
		trayItem.setVisible(true); // 设置托盘可见
		return trayItem;
	}

	/**
	 * 初始化托盘图标默认事件
	 */
	protected void initTrayItemDefaultEvent(TrayItem trayItem) {
		if (trayItem == null) {
			return;
		}
		// 默认事件
		trayItem.addSelectionListener(new SelectionAdapter() {
			// Clicking the tray icon toggles visibility; when the window becomes visible it is
			// also restored and activated.
			public void widgetSelected(SelectionEvent e) {
				getShell().setVisible(!getShell().isVisible());
				if (getShell().getVisible()) {
					getShell().setMinimized(false);
					getShell().setActive();
				}
			}
		});
	}

	/**
	 * 创建托盘图标，并添加默认事件
	 */
	protected void crerateDefaultTrayItem()
	{
		try {
			TrayItem trayItem = createTrayItem();
			if (trayItem == null) {
				return;
			}

			// 给trayItem添加操作事件
			initTrayItemDefaultEvent(trayItem);

			// 添加菜单右键菜单事件
			final Menu menu = new Menu(getShell(), SWT.POP_UP);
			final MenuItem menuItemShow = new MenuItem(menu, SWT.PUSH);
			menuItemShow.setText("显示窗口");
			menuItemShow.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					getShell().setVisible(true);
					getShell().setMinimized(false);
					getShell().setActive();
				}
			});

			final MenuItem menuItemHide = new MenuItem(menu, SWT.PUSH);
			menuItemHide.setText("隐藏窗口");
			menuItemHide.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					getShell().setMinimized(true);
					getShell().setVisible(false);
				}
			});

			new MenuItem(menu, SWT.SEPARATOR);

			final MenuItem menuItemClose = new MenuItem(menu, SWT.PUSH);
			menuItemClose.setText("退出");
			menuItemClose.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					getShell().close();
				}
			});

			// The menu opens on the tray's menu-detect event. Only the item that would change the
			// state is enabled: a visible, non-minimized window enables only hide.
			trayItem.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {
					menu.setVisible(true);

					if (getShell().isVisible() && getShell().getMinimized() == false) {
						menuItemShow.setEnabled(false);
						menuItemHide.setEnabled(true);
					}
					else {
						menuItemShow.setEnabled(true);
						menuItemHide.setEnabled(false);
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化界面
	protected abstract boolean initView(Shell shell, Display display);

	// 窗口更新
	protected abstract void updateUiData();

	// 一般窗口信息更新
	protected final void notifyUiDataUpdate() {
		// Hands updateUiData to ViewTool.doUiAsyncThread instead of calling it directly.
		ViewTool.doUiAsyncThread(new Runnable() {
			public void run() {
				updateUiData();
			}
		});
	}

	// 窗口控制接口
	protected boolean shellClosed(ShellEvent e) {
		return true;
	}

	protected void shellActivated(ShellEvent e) {
	}

	protected void shellDeactivated(ShellEvent e) {
	}

	protected void shellIconified(ShellEvent e) {
	}

	protected void shellDeiconified(ShellEvent e) {
	}

	protected void shellMoved(ControlEvent e) {
	}

	protected void shellResized(ControlEvent e) {
	}

	/**
	 * 关闭窗口
	 */
	public void close()
	{
		// Disposing the shell ends the window thread's event loop; the tray and display are
		// disposed after it.
		ViewTool.doUiSyncThread(new Runnable() {
			public void run() {
				if (_shell != null) {
					_shell.setVisible(false);
					_shell.dispose();
				}
				if (_display != null) {
					_display.getSystemTray().dispose();
					_display.dispose();
				}
			}
		});
	}

	/**
	 * 打开窗口，如果窗口无效则重新创建
	 */
	public boolean open()
	{
		// A valid window is left as it is. Otherwise the last Config is reused, and create returns
		// false if none was ever stored.
		if (isValid()) {
			return true;
		}
		return create(_config);
	}

	/**
	 * 当前窗口是否有效
	 */
	public boolean isValid()
	{
		// Both objects must exist and be undisposed; the window thread clears the fields when it
		// ends.
		if (_display == null || _shell == null || _display.isDisposed() || _shell.isDisposed()) {
			return false;
		}
		return true;
	}

	public void visible(final boolean visible)
	{
		if (!isValid()) {
			return;
		}
		// Validity is checked on the caller's thread, and the shell is read again inside the UI
		// task.
		ViewTool.doUiAsyncThread(new Runnable() {
			public void run() {
				Shell shell = getShell();
				if (shell == null) {
					return;
				}
				shell.setVisible(visible);
			}
		});
	}

	/**
	 * 隐藏窗口
	 */
	public void hide()
	{
		ViewTool.doUiAsyncThread(new Runnable() {
			public void run() {
				Shell shell = getShell();
				if (shell == null) {
					return;
				}
				// Hides the window by making the shell fully transparent; it stays open and
				// visible to SWT.
				shell.setAlpha(0);
			}
		});
	}

	/**
	 * 显示窗口
	 */
	public void show()
	{
		ViewTool.doUiAsyncThread(new Runnable() {
			public void run() {
				Shell shell = getShell();
				if (shell == null) {
					return;
				}
				shell.setAlpha(255);
				shell.setActive();
			}
		});
	}

	/**
	 * 窗口居中显示
	 */
	public void center()
	{
		if (!isValid()) {
			return;
		}
		ViewTool.doUiAsyncThread(new Runnable() {
			public void run() {
				Shell shell = getShell();
				if (shell == null) {
					return;
				}
				// 窗口居中
				int screenH = Toolkit.getDefaultToolkit().getScreenSize().height;
				int screenW = Toolkit.getDefaultToolkit().getScreenSize().width;
				int shellH = shell.getBounds().height;
				int shellW = shell.getBounds().width;
				// Sizes larger than the screen are capped so the origin never goes negative. For
				// example, a shell 1200 wide on a screen 1920 wide lands at x=(1920-1200)/2=360,
				// while a shell 2000 wide is treated as 1920 wide and lands at 0.
				if (shellH > screenH) {
					shellH = screenH;
				}
				if (shellW > screenW) {
					shellW = screenW;
				}
				shell.setLocation((screenW - shellW) / 2, (screenH - shellH) / 2);
			}
		});
	}

	/**
	 * 关闭时询问是否退出
	 * @param isSnuffOut 关闭程序后是否强制退出进程
	 */
	public boolean questionExit(boolean isSnuffOut)
	{
		// The dialog is modal and is built on the shell, so the SWT rule applies: call this on the
		// UI thread.
		MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
		messageBox.setText("提示");
		messageBox.setMessage("确定要退出吗？");
		if (messageBox.open() == SWT.OK) {
			close();
			if (isSnuffOut) {
				// exit(0) still waits one second, because exit turns any delay of zero or less
				// into 1.
				exit(0);
			}
			return true; // 确定退出
		}
		return false;
	}

	/**
	 * 退出程序
	 * @param delayTime 延迟退出时间s，<=0 时按1秒处理
	 */
	public void exit(int delayTime)
	{
		// For example, -5 or 0 become 1 and 3 stays 3. The task passed to ThreadUtil.timeOut frees
		// SWT resources and ends the JVM.
		delayTime = delayTime > 0 ? delayTime : 1;
		ThreadUtil.timeOut(new Runnable() {
			public void run() {
				SWTResourceManager.dispose();
				System.exit(0);
			}
		}, delayTime, TimeUnit.SECONDS);
	}

	/**
	 * 获取Shell
	 */
	public Shell getShell() {
		return _shell;
	}

	/**
	 * 获取Display
	 */
	public Display getDisplay() {
		return _display;
	}

	/**
	 * 创建窗口参数
	 */
	public static class Config
	{
		private String _title = "新建窗口";
		private int _style = SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE;
		private int _layout = SWT.VERTICAL;
		private String _icon = "logo_icon.png";
		/**
		 * When null, create skips setSize and the shell keeps the size SWT gives it.
		 */
		private Point _size;
		private boolean _isTray;
		private boolean _isTrayExitQuestion;
		private boolean _isInitHide;

		public static Config bulid() {
			return new Config();
		}

		/**
		 * 窗口标题
		 */
		public Config title(String title) {
			this._title = title;
			return this;
		}

		public String title() {
			return _title;
		}

		/**
		 * 窗口样式
		 */
		public Config style(int style) {
			this._style = style;
			return this;
		}

		public int style() {
			return _style;
		}

		/**
		 * 布局
		 */
		public Config layout(int layout) {
			this._layout = layout;
			return this;
		}

		public int layout() {
			return _layout;
		}

		/**
		 * 窗口icon图片路径
		 */
		public Config icon(String icon) {
			this._icon = icon;
			return this;
		}

		public String icon() {
			return _icon;
		}

		/**
		 * 窗口size
		 */
		public Config size(Point size) {
			this._size = size;
			return this;
		}

		public Point size() {
			return _size;
		}

		/**
		 * 是否创建程序托盘
		 */
		public Config isTray(boolean isTray) {
			this._isTray = isTray;
			return this;
		}

		public boolean isTray() {
			return _isTray;
		}

		/**
		 * 创建程序托盘时是否询问退出
		 */
		public Config isTrayExitQuestion(boolean isTrayExitQuestion) {
			this._isTrayExitQuestion = isTrayExitQuestion;
			return this;
		}

		public boolean isTrayExitQuestion() {
			return _isTrayExitQuestion;
		}

		/**
		 * 是否在初始化时后隐藏
		 */
		public Config isInitHide(boolean isInitHide) {
			this._isInitHide = isInitHide;
			return this;
		}

		public boolean isInitHide() {
			return _isInitHide;
		}
	}
}
