/*
 * Resizable, maximizable tray dialog that opens blocking, is sized to getShellSize (680 by 450
 * unless overridden) and placed at the centre of its parent shell or, with no parent, of the
 * primary monitor. questionExit confirms with a message box, closes the dialog and can schedule a
 * delayed process exit that disposes SWTResourceManager resources first.
 */
package com.norledor.frame;

import com.norledor.util.SWTResourceManager;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * 区域对话框
 */
public class BasicAreaWindow extends TrayDialog {

    public BasicAreaWindow(Shell parentShell){
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setActive();
    }
    
    @Override
    protected int getShellStyle() {
        // Adds resize and maximize to the dialog's default shell style.
        return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
    }

    /**
     * 获取窗口尺寸
     */
    public Point getShellSize() {
        // Subclasses override this to change the size applied in constrainShellSize.
        return new Point(680, 450);
    }

    @Override
    protected void constrainShellSize() {
        // The size is set before centering so the offsets are computed from the final width and
        // height.
        getShell().setSize(getShellSize());
        centerAtParent();
        super.constrainShellSize();
    }

    @Override
    public int open() {
        setBlockOnOpen(true);
        return super.open();
    }

    /**
     * 找中屏幕
     */
    public void centerAtScreen() {
        Rectangle prect = Display.getDefault().getPrimaryMonitor().getBounds();
        Rectangle rect = getShell().getBounds();
        int x = prect.x + (prect.width - rect.width) / 2;
        int y = prect.y + (prect.height - rect.height) / 2;
        getShell().setLocation(x, y);
    }
    
    /**
     * 窗口居于父窗口中心
     */
    public void centerAtParent(){
        // Offsets by half the difference in size; a 600 by 400 parent at (0, 0) and a 680 by 450
        // dialog give (-40, -25).
        if(getParentShell() != null){
            Rectangle prect = getParentShell().getBounds();
            Rectangle rect = getShell().getBounds();
            getShell().setLocation(prect.x + (prect.width - rect.width) / 2,
                prect.y + (prect.height - rect.height) / 2);
        }else{
            centerAtScreen();
        }
    }
    
    /**
     * 询问退出[如果是主窗口,那么将退出程序]
     * @param isSnuffOut 是否强制结束进程【会释放全部资源】
     */
    public boolean questionExit(boolean isSnuffOut) {
        MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
        messageBox.setText("提示");
        messageBox.setMessage("确定要退出吗？");
        // Only OK closes; any other answer returns false with the dialog still open.
        if (messageBox.open() == SWT.OK) {
            close();
            if(isSnuffOut){
                exit(0);
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 退出进程
     * @param delayTime 延迟时间(秒)
     */
    public void exit(int delayTime) {
        // One new scheduler thread per call runs the cleanup and System.exit after the delay, with
        // non-positive delays raised to one second.
        Executors.newScheduledThreadPool(1).schedule(new Runnable() {
            @Override
            public void run() {
                SWTResourceManager.dispose();//资源回收
                System.exit(0);
            }
        }, (delayTime > 0 ? delayTime : 1), TimeUnit.SECONDS);
    }

    /**
     * Opens the dialog with no parent, so it is centred on the primary monitor, and blocks until
     * it closes.
     */
    public static void main(String[] args) {
        new BasicAreaWindow(null).open();
    }
}
