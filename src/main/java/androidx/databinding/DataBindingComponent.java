package androidx.databinding;

// 데이터 바인딩 컴포넌트 (바인딩 어댑터 없음)
public interface DataBindingComponent {
}
