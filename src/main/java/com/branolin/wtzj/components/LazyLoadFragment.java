/*
 * Base fragment that holds back data loading until it is both visible, by the user-visible hint,
 * and has its view set up, then splits later work into reload and release hooks. Subclasses supply
 * the layout and view setup used in onCreateView, plus lazyLoad, visibleReLoad and
 * inVisibleRelease. Visibility hints, onActivityCreated, onPause and onResume all update shared
 * flags, and dispatchVisibleEvent picks a hook from them. lazyLoad runs once until onDestroy
 * resets the flags; a view that is destroyed and rebuilt gets visibleReLoad instead.
 */
package com.branolin.wtzj.components;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branolin.wtzj.util.L;

/**
 * 懒加载以及可自由控制初始化时机的Fragment
 */
public abstract class LazyLoadFragment extends Fragment{

    protected String TAG =  LazyLoadFragment.class.getSimpleName();
    private boolean isLayoutInitialized = false;    //布局是否初始化
    private boolean isLazyLoadFinished = false;     //是否懒加载完毕
    /**
     * Holds the visibility seen at the previous dispatch, not the current hint, which is read from
     * getUserVisibleHint().
     */
    private boolean isVisibleToUser = false;        //是否可见
    /**
     * True only between an onPause release and the next onResume, so resume reloads exactly what
     * pause released.
     */
    private boolean isInVisibleRelease = false;     //是否不可见释放数据

    protected View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(TAG, getClass().getSimpleName() + "  onCreate");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d(TAG, getClass().getSimpleName() + "  onCreateView");
        // Inflating with a null parent means the root's layout_ attributes in the XML are not
        // applied.
        view = inflater.inflate(initLayout(), null);
        initView();
        return view;
    }

    /**
     * 视图销毁时，将View置空并重置布局初始化标记
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.d(TAG, getClass().getSimpleName() + "  onDestroyView");
        // isLazyLoadFinished is kept, so once the view is rebuilt the next visible dispatch calls
        // visibleReLoad rather than lazyLoad.
        isLayoutInitialized = false;
        view = null;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.d(TAG, getClass().getSimpleName() + "  onActivityCreated");
        //数据初始化
        isLayoutInitialized = true;
        dispatchVisibleEvent();
    }
    @Override
    public void onStart() {
        super.onStart();
        L.d(TAG, getClass().getSimpleName() + "  onStart");
    }
    @Override
    public void onResume() {
        super.onResume();
        L.d(TAG, getClass().getSimpleName() + "  onResume");

        /*
         *   已懒加载且在onPause中做过不可见释放时，重新加载数据
         */
        if (isLazyLoadFinished && isLayoutInitialized) {
           // Without a release in onPause nothing reloads here, so a plain resume does not repeat
           // the loading.
           if (isInVisibleRelease) {
               visibleReLoad();

               //执行完就不需要再执行下一次了
               isInVisibleRelease = false;
           }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        L.d(TAG, getClass().getSimpleName() + "  onPause");
        //不可见的情况执行
        if (isLazyLoadFinished && isVisibleToUser) {
            // Checks the last recorded visibility, so a fragment already hidden through the hint
            // is not released again on pause.
            inVisibleRelease();

            //标记为不可见释放，onResume时重新加载
            isInVisibleRelease = true;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(TAG, getClass().getSimpleName() + "  onDestroy");
        view = null;
        isLayoutInitialized = false;
        isLazyLoadFinished = false;
        isVisibleToUser = false;
        isInVisibleRelease = false;
    }

    /**
     * 可见状态改变时分发可见事件
     * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.d(TAG, getClass().getSimpleName() + "  setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        // The field isVisibleToUser is shadowed by the parameter and not yet updated, so the
        // dispatch compares the new hint with the old state.
        dispatchVisibleEvent();
    }

    /**
     * 将是否可见的事件分发
     * 1. 可见且布局已初始化，首次调用lazyLoad()，之后调用visibleReLoad()
     * 2. 不可见且之前可见并已懒加载，调用inVisibleRelease()
     */
    private void dispatchVisibleEvent(){
        // Example: a true hint before the view exists only records true; onActivityCreated then
        // calls lazyLoad; a false hint calls inVisibleRelease; a true hint again calls
        // visibleReLoad.
        L.d(TAG, getClass().getSimpleName() + "  dispatchVisibleEvent isVisibleToUser = " + getUserVisibleHint() + " --- isLayoutInitialized = " + isLayoutInitialized + " --- isLazyLoadFinished = " + isLazyLoadFinished);
        //执行懒加载(是可见的 && 布局已经初始化)
        if (getUserVisibleHint() && isLayoutInitialized) {
            //lazyLoad()只在首次可见时执行一次
           if (!isLazyLoadFinished) {
                lazyLoad();
                //执行完就不需要再执行下一次了
                isLazyLoadFinished = true;
           }
           else {
               // Every dispatch while visible after the first load lands here, including a
               // repeated true hint or onActivityCreated for a rebuilt view.
               visibleReLoad();
           }
        }
        //释放（调用当前Fragment中的代码）
        else if(isLazyLoadFinished && isVisibleToUser) {
            // Release needs both a completed load and a previous visible state; going from hidden
            // to hidden does nothing.
            inVisibleRelease();
        }
        //赋值
        isVisibleToUser = getUserVisibleHint();
    }

    /**
     * 初始化布局（需要给加载全局变量赋值，如果有的话）
     *
     * @return 布局 - 会在onCreateView中设置为view
     */
    protected abstract int initLayout();

    /**
     * 初始化View视图
     */
    protected abstract void initView();

    /**
     * 【懒加载】
     * Fragment数据的初始化加载(仅加载一次)
     * 执行时机：
     * dispatchVisibleEvent() 首次可见且布局已初始化时
     */
    protected abstract void lazyLoad();

    /**
     * 【可见重新加载数据】
     * 执行时机：
     * 1. dispatchVisibleEvent() 懒加载完成后再次可见时
     * 2. onResume() 之前在onPause中做过不可见释放时
     */
    protected abstract void visibleReLoad();

    /**
     * 【不可见释放数据】
     * 当Fragment不可见的时候可以执行的代码
     * - 比如暂停事务或停止动画等操作
     * <p>
     * 执行时机：
     * 1. dispatchVisibleEvent() 由可见变为不可见时
     * 2. onPause() 可见状态下暂停时
     */
    protected abstract void inVisibleRelease();

}
