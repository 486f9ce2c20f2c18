/*
 * Base application window that opens blocking, starts at 680 by 450, and is placed at the centre
 * of its parent shell, or of the primary monitor when it has no parent. questionExit asks for
 * confirmation with a message box, closes the window and can call exit, which schedules a resource
 * cleanup and System.exit on a background thread.
 */
package com.norledor.frame;

import com.norledor.util.SWTResourceManager;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * ApplicationWindow窗体基类
 */
public class BasicApplicationWindow extends ApplicationWindow {
    
    public BasicApplicationWindow() {
        super(null);
    }
    public BasicApplicationWindow(Shell parentShell) {
        super(parentShell);
    }
    
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setActive();
    }
    
    @Override
    protected Point getInitialSize() {
        return new Point(680, 450);
    }
    
    @Override
    protected void constrainShellSize() {
        // Centering runs before the size is constrained, using the shell's current bounds.
        centerAtParent();
        super.constrainShellSize();
    }
    
    @Override
    public int open() {
        setBlockOnOpen(true);
        return super.open();
    }
    
    public void asynOpen(){
        // Because open() blocks, asynOpen queues it on the UI thread and returns at once.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }
    
    
    public void centerAtParent() {
        if(getParentShell() != null){
            Rectangle prect = getParentShell().getBounds();
            Rectangle rect = getShell().getBounds();
            // Offsets by half the free space; for example a parent at x 100 with width 1000 and a
            // window 680 wide gives x = 100 + (1000 - 680) / 2 = 260, and the same rule applies
            // vertically.
            getShell().setLocation(prect.x + (prect.width - rect.width) / 2,
                prect.y + (prect.height - rect.height) / 2);
        }else{
            centerAtScreen();
        }
    }
    
    
    public void centerAtScreen() {
        // Centres on the primary monitor's bounds.
        Rectangle prect = Display.getDefault().getPrimaryMonitor().getBounds();
        Rectangle rect = getShell().getBounds();
        int x = prect.x + (prect.width - rect.width) / 2;
        int y = prect.y + (prect.height - rect.height) / 2;
        getShell().setLocation(x, y);
    }
    
    /**
     * 询问退出[如果是主窗口,那么将退出程序]
     * @param isSnuffOut 是否强制结束进程【会释放全部资源】
     */
    public boolean questionExit(boolean isSnuffOut) {
        MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
        messageBox.setText("提示");
        messageBox.setMessage("确定要退出吗？");
        // Only OK closes the window; Cancel or dismissing the box returns false and leaves it
        // open.
        if (messageBox.open() == SWT.OK) {
            close();
            if(isSnuffOut){
                // A delay of 0 is raised to one second inside exit.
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
        // A new one-thread scheduler runs the shutdown after the delay, so the caller returns at
        // once; any delay of 0 or below becomes one second. SWTResourceManager.dispose runs before
        // System.exit.
        Executors.newScheduledThreadPool(1).schedule(new Runnable() {
            @Override
            public void run() {
                SWTResourceManager.dispose();//资源回收
                System.exit(0);
            }
        }, (delayTime > 0 ? delayTime : 1), TimeUnit.SECONDS);
    }
    
}
